/*
 * Switches a FrameLayout between its own content children and three state views (loading, error,
 * empty). Each state view is inflated and added on its first show and reused after that;
 * setMErrorResId is the one thing that drops the error view. Every show call goes through show(),
 * which walks all children and leaves visible either the chosen state view or, for content, only
 * the non-state children.
 */
package auth.u16gw.com.base.gadgets.loading_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import auth.u16gw.com.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Shows either its own children (the content) or one of the loading, error and empty views, each
 * inflated the first time it is shown. The error view shows the last error text; its retry button
 * (or the view itself when its layout has none) calls mRetryListener.
 */
public class LoadingLayout extends FrameLayout {

    public interface OnInflateListener {
        void onInflate(View inflated);
    }

    /**
     * Read when the click happens, not captured, so a listener set after the error view exists
     * still runs; a null listener makes the click do nothing.
     */
    public Function0<Unit> mRetryListener;
    /**
     * When true, each state view loses its background as it is shown.
     */
    protected boolean mNoBackground;
    private int mErrorResId = R.layout.f_base_loading_layout_error;
    private View mLoadingView;
    private View mErrorView;
    private View mEmptyView;
    private CharSequence mErrorText;
    private OnInflateListener mOnErrorInflateListener;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMRetryListener(Function0<Unit> retryListener) {
        mRetryListener = retryListener;
    }

    public void setMErrorResId(int errorResId) {
        // Drops the error view so the next showError inflates the new layout and wires its click
        // and inflate listener again.
        if (mErrorView != null) removeView(mErrorView);
        mErrorView = null;
        mErrorResId = errorResId;
    }

    public void setOnErrorInflateListener(OnInflateListener listener) {
        mOnErrorInflateListener = listener;
    }

    public void setErrorText(String text) {
        mErrorText = text;
        // Before the error view exists the text is only stored; showError binds it later.
        if (mErrorView != null) bindErrorText();
    }

    public void showLoading() {
        if (mLoadingView == null) mLoadingView = inflateState(R.layout.f_base_loading_layout_loading);
        show(mLoadingView);
    }

    public void showError() {
        if (mErrorView == null) {
            mErrorView = inflateState(mErrorResId);
            View retry = mErrorView.findViewById(R.id.btn_retry);
            (retry != null ? retry : mErrorView).setOnClickListener(v -> {
                if (mRetryListener != null) mRetryListener.invoke();
            });
            if (mOnErrorInflateListener != null) mOnErrorInflateListener.onInflate(mErrorView);
        }
        bindErrorText();
        show(mErrorView);
    }

    public void showEmpty() {
        if (mEmptyView == null) mEmptyView = inflateState(R.layout.f_base_loading_layout_empty);
        show(mEmptyView);
    }

    public void showContent() {
        show(null);
    }

    private View inflateState(int layoutId) {
        // With attachToRoot false the inflated view itself comes back, keeping the layout params
        // from its XML, and addView puts it last so it draws above the content.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        addView(view);
        return view;
    }

    private void bindErrorText() {
        TextView text = mErrorView.findViewById(R.id.error_text);
        // A null mErrorText, or an error layout without error_text, leaves the layout's own text
        // in place.
        if (text != null && mErrorText != null) text.setText(mErrorText);
    }

    /**
     * A null state shows the content.
     */
    private void show(View state) {
        if (state != null && mNoBackground) state.setBackground(null);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isState = child == mLoadingView || child == mErrorView || child == mEmptyView;
            // Example: with state = mErrorView the error child is VISIBLE and the loading, empty
            // and content children are GONE; with null only the content children show.
            child.setVisibility((isState ? child == state : state == null) ? VISIBLE : GONE);
        }
    }
}
