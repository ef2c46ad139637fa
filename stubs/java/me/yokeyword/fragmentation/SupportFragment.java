package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * Stand-in for Fragmentation's SupportFragment (the library is not served): the called members as
 * real transactions. start adds a page over this one in the same container of the same manager
 * (hiding this one, on the back stack) and pop takes it off again; the multiple roots and
 * show/hide live in the child manager. A page is "support visible" while it is resumed, not hidden
 * and its parent page is visible; the first time it gets onLazyInitView. onEnterAnimationEnd comes
 * once the view is up (the stand-in animates only with the anims a page's animator names).
 */
public class SupportFragment extends Fragment implements ISupportFragment {
    protected FragmentActivity _mActivity;
    private boolean mSupportVisible;
    private boolean mLazyInitDone;
    private Bundle mSavedState;

    @Override
    public void onAttach(@NonNull android.content.Context context) {
        super.onAttach(context);
        _mActivity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedState = savedInstanceState;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.post(() -> {
            if (isAdded()) onEnterAnimationEnd(savedInstanceState);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchSupportVisible(isShownToUser());
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchSupportVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        dispatchSupportVisible(isShownToUser());
    }

    private boolean isShownToUser() {
        Fragment parent = getParentFragment();
        return isResumed() && !isHidden()
                && (!(parent instanceof SupportFragment) || ((SupportFragment) parent).mSupportVisible);
    }

    private void dispatchSupportVisible(boolean visible) {
        if (visible == mSupportVisible) return;
        mSupportVisible = visible;
        if (visible) {
            if (!mLazyInitDone) {
                mLazyInitDone = true;
                onLazyInitView(mSavedState);
            }
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        if (!isAdded()) return;
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof SupportFragment) {
                SupportFragment page = (SupportFragment) child;
                page.dispatchSupportVisible(page.isShownToUser());
            }
        }
    }

    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    public void onEnterAnimationEnd(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new FragmentAnimator();
    }

    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    public void start(ISupportFragment toFragment) {
        FragmentAnimator anim = toFragment.onCreateFragmentAnimator();
        getParentFragmentManager().beginTransaction()
                .setCustomAnimations(anim.getEnter(), anim.getExit(), anim.getPopEnter(), anim.getPopExit())
                .add(getId(), (Fragment) toFragment)
                .hide(this)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Takes this page off and starts toFragment from the page it was started over, so back skips it.
     */
    public void startWithPop(ISupportFragment toFragment) {
        FragmentManager fm = getParentFragmentManager();
        int containerId = getId();
        fm.popBackStackImmediate();
        Fragment from = null;
        for (Fragment f : fm.getFragments()) {
            if (f != this && f.getId() == containerId && !f.isHidden()) from = f;
        }
        if (from instanceof SupportFragment) {
            ((SupportFragment) from).start(toFragment);
        } else {
            fm.beginTransaction().add(containerId, (Fragment) toFragment).addToBackStack(null).commitAllowingStateLoss();
        }
    }

    public void pop() {
        getParentFragmentManager().popBackStack();
    }

    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            Fragment f = (Fragment) toFragments[i];
            ft.add(containerId, f);
            if (i != showPosition) ft.hide(f);
        }
        ft.commitAllowingStateLoss();
    }

    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        getChildFragmentManager().beginTransaction()
                .show((Fragment) showFragment)
                .hide((Fragment) hideFragment)
                .commitAllowingStateLoss();
    }
}
