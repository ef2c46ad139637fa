package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Stand-in for XPopup's BasePopupView (the library is not served). show() lays the popup over the
 * activity's window: a backdrop (the shadow colour unless hasShadowBg is off) holding the content
 * of getImplLayoutId(), centred, sized by getPopupWidth/Height (0 = its own size) and kept within
 * getMaxWidth/Height (0 = no limit). onCreate runs when the content is first made. A touch on the
 * backdrop or back closes it (unless switched off); dismiss() takes it away and tells onDismiss and
 * the callback. With hasStatusBar or hasNavigationBar off, those bars are hidden while it shows.
 */
public class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo = new PopupInfo();
    View implView;
    private boolean showing;

    public BasePopupView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected View onCreateImplView() {
        return LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
    }

    protected void onCreate() {
    }

    protected void onDismiss() {
    }

    protected int getMaxWidth() {
        return popupInfo.maxWidth;
    }

    protected int getMaxHeight() {
        return popupInfo.maxHeight;
    }

    protected int getPopupWidth() {
        return popupInfo.popupWidth;
    }

    protected int getPopupHeight() {
        return popupInfo.popupHeight;
    }

    int implGravity() {
        return Gravity.CENTER;
    }

    int implDefaultWidth() {
        return LayoutParams.WRAP_CONTENT;
    }

    public Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * Here the popup appears at once with no animation, and the callback hears nothing. XPopup
     * animates the popup in and also tells its callback when the popup is created and when it is
     * shown.
     */
    public BasePopupView show() {
        Activity activity = getActivity();
        if (showing || activity == null) return this;
        if (implView == null) {
            implView = onCreateImplView();
            addView(implView);
            onCreate();
        }
        int width = getPopupWidth() > 0 ? getPopupWidth() : implDefaultWidth();
        int height = getPopupHeight() > 0 ? getPopupHeight() : LayoutParams.WRAP_CONTENT;
        implView.setLayoutParams(new LayoutParams(width, height, implGravity()));
        setBackgroundColor(popupInfo.hasShadowBg ? popupInfo.shadowBgColor : Color.TRANSPARENT);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showing = true;
        requestFocus();
        WindowInsetsControllerCompat bars = WindowCompat.getInsetsController(activity.getWindow(), decor);
        if (!popupInfo.hasStatusBar) bars.hide(WindowInsetsCompat.Type.statusBars());
        if (!popupInfo.hasNavigationBar) bars.hide(WindowInsetsCompat.Type.navigationBars());
        return this;
    }

    /**
     * Here the view is taken off the window at once. XPopup first plays its dismiss animation and
     * calls onDismiss and the callback only after that animation ends.
     */
    public void dismiss() {
        if (!showing) return;
        showing = false;
        ((ViewGroup) getParent()).removeView(this);
        if (popupInfo.isDestroyOnDismiss) {
            removeView(implView);
            implView = null;
        }
        onDismiss();
        if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onDismiss(this);
    }

    public boolean isShow() {
        return showing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (implView == null) return;
        int maxWidth = getMaxWidth();
        int maxHeight = getMaxHeight();
        int w = implView.getMeasuredWidth();
        int h = implView.getMeasuredHeight();
        if ((maxWidth > 0 && w > maxWidth) || (maxHeight > 0 && h > maxHeight)) {
            implView.measure(MeasureSpec.makeMeasureSpec(maxWidth > 0 ? Math.min(w, maxWidth) : w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(maxHeight > 0 ? Math.min(h, maxHeight) : h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && popupInfo.dismissOnTouchOutside && implView != null) {
            Rect content = new Rect();
            implView.getHitRect(content);
            if (!content.contains((int) event.getX(), (int) event.getY())) dismiss();
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (showing && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && popupInfo.dismissOnBackPressed) dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
