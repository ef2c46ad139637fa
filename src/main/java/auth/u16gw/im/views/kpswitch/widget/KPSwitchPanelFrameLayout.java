/*
 * A frame layout that KeyboardUtil.attach can drive as its height target: each keyboard height
 * reported while the keyboard shows becomes the panel's layout height, and the keyboard appearing
 * hides the panel. handleShow and handleHide only toggle visibility.
 */
package auth.u16gw.im.views.kpswitch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import auth.u16gw.im.views.kpswitch.IPanelConflictLayout;
import auth.u16gw.im.views.kpswitch.IPanelHeightTarget;

/**
 * The panel under the input (emoji, media): as tall as the keyboard was, and closed while the
 * keyboard shows.
 */
public class KPSwitchPanelFrameLayout extends FrameLayout implements IPanelHeightTarget, IPanelConflictLayout {
    private boolean ignoreRecommendHeight = false;
    private boolean keyboardShowing = false;

    public KPSwitchPanelFrameLayout(Context context) {
        super(context);
    }

    public KPSwitchPanelFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void refreshHeight(int keyboardHeight) {
        // Zero or negative heights are dropped, and setIgnoreRecommendHeight(true) freezes the
        // current size; e.g. a keyboard covering 800 px sets the height to 800, and a repeated 800
        // skips the relayout.
        if (ignoreRecommendHeight || keyboardHeight <= 0) return;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.height != keyboardHeight) {
            params.height = keyboardHeight;
            requestLayout();
        }
    }

    @Override
    public void onKeyboardShowing(boolean isShowing) {
        keyboardShowing = isShowing;
        // Only showing hides the panel; the keyboard closing leaves the panel as it is.
        if (isShowing) handleHide();
    }

    @Override
    public void setIgnoreRecommendHeight(boolean flag) {
        ignoreRecommendHeight = flag;
    }

    @Override
    public boolean isKeyboardShowing() {
        return keyboardShowing;
    }

    @Override
    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void handleShow() {
        setVisibility(VISIBLE);
    }

    @Override
    public void handleHide() {
        setVisibility(GONE);
    }
}
