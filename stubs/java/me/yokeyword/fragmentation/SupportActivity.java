package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Stand-in for Fragmentation's SupportActivity (the library is not served). Back goes first to the
 * shown page and its shown children (deepest first); when none takes it, onBackPressedSupport pops
 * the activity's back stack down to its root page, then finishes.
 */
public class SupportActivity extends AppCompatActivity {

    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        if (!dispatchBack(getSupportFragmentManager())) onBackPressedSupport();
    }

    public void onBackPressedSupport() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }

    /**
     * The root page goes on the back stack, as Fragmentation does.
     */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        getSupportFragmentManager().beginTransaction()
                .add(containerId, (Fragment) toFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    static boolean dispatchBack(FragmentManager fm) {
        java.util.List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (!f.isAdded() || f.isHidden()) continue;
            if (dispatchBack(f.getChildFragmentManager())) return true;
            return f instanceof ISupportFragment && ((ISupportFragment) f).onBackPressedSupport();
        }
        return false;
    }
}
