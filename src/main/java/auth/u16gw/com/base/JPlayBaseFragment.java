package auth.u16gw.com.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Base of the SDK's pages: inflates getLayoutId() and hands the view to onInitView. While
 * mSuperBackPressedSupport is set, back pops a page that was started over another page; the tab
 * roots clear it, so back goes on to their parent and the activity.
 */
public abstract class JPlayBaseFragment extends SupportFragment {

    protected boolean mSuperBackPressedSupport = true;

    public boolean isMSuperBackPressedSupport() {
        return mSuperBackPressedSupport;
    }

    public void setMSuperBackPressedSupport(boolean mSuperBackPressedSupport) {
        this.mSuperBackPressedSupport = mSuperBackPressedSupport;
    }

    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onInitView(view, savedInstanceState);
    }

    protected void onInitView(View view, Bundle savedInstanceState) {
    }

    @Override
    public boolean onBackPressedSupport() {
        // Started pages sit on their manager's back stack; in the activity's manager the root
        // page is the first entry and stays.
        int pagesUnder = getParentFragmentManager().getBackStackEntryCount() - (getParentFragment() == null ? 1 : 0);
        if (mSuperBackPressedSupport && pagesUnder > 0) {
            pop();
            return true;
        }
        return super.onBackPressedSupport();
    }
}
