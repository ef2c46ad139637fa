package auth.u16gw.im.views.kpswitch.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import auth.u16gw.im.views.kpswitch.IPanelHeightTarget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Follows the soft keyboard of an activity: its height (the part of the content view it covers)
 * and whether it shows.
 */
public class KeyboardUtil {
    private static int sKeyboardHeight = 0;
    private static final Map<Activity, List<ViewTreeObserver.OnGlobalLayoutListener>> LISTENERS = new WeakHashMap<>();

    public interface OnKeyboardShowingListener {
        void onKeyboardShowing(boolean isShowing);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The last keyboard height seen, 0 before the keyboard has shown.
     */
    public static int getKeyboardHeight(Context context) {
        return sKeyboardHeight;
    }

    /**
     * Tells the target (the panel) and the listener each time the keyboard shows or hides; the
     * returned listener is what detach takes.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener attach(Activity activity, IPanelHeightTarget target,
                                                                 OnKeyboardShowingListener listener) {
        final View content = activity.findViewById(android.R.id.content);
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean showing = false;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                content.getWindowVisibleDisplayFrame(visible);
                int covered = content.getRootView().getHeight() - visible.bottom;
                boolean isShowing = covered > content.getRootView().getHeight() / 5;
                if (isShowing) {
                    sKeyboardHeight = covered;
                    if (target != null) target.refreshHeight(covered);
                }
                if (isShowing != showing) {
                    showing = isShowing;
                    if (target != null) target.onKeyboardShowing(isShowing);
                    if (listener != null) listener.onKeyboardShowing(isShowing);
                }
            }
        };
        content.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        List<ViewTreeObserver.OnGlobalLayoutListener> list = LISTENERS.get(activity);
        if (list == null) LISTENERS.put(activity, list = new ArrayList<>());
        list.add(layoutListener);
        return layoutListener;
    }

    /**
     * Stops the given listener, or every one attached to the activity when it is null.
     */
    public static void detach(Activity activity, ViewTreeObserver.OnGlobalLayoutListener listener) {
        View content = activity.findViewById(android.R.id.content);
        List<ViewTreeObserver.OnGlobalLayoutListener> list = LISTENERS.get(activity);
        if (list == null) return;
        for (ViewTreeObserver.OnGlobalLayoutListener l : new ArrayList<>(list)) {
            if (listener == null || listener == l) {
                content.getViewTreeObserver().removeOnGlobalLayoutListener(l);
                list.remove(l);
            }
        }
    }
}
