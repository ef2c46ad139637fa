/*
 * Static helpers that flip a panel view and the soft keyboard so only one takes the space: showing
 * the panel first hides the keyboard, and hiding the panel hides the keyboard too. attach wires a
 * toggle button and a focus view to these helpers.
 */
package auth.u16gw.im.views.kpswitch.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/**
 * Switches the space under the input between the soft keyboard and the panel, so the two never
 * show at once.
 */
public class KPSwitchConflictUtil {

    public interface SwitchClickListener {
        void onClickSwitch(View v, boolean switchToPanel);
    }

    /**
     * The button toggles panel and keyboard; touching the focus view closes the panel.
     */
    public static void attach(View panelLayout, View switchPanelKeyboardBtn, View focusView,
                              SwitchClickListener switchClickListener) {
        if (switchPanelKeyboardBtn != null) {
            switchPanelKeyboardBtn.setOnClickListener(v -> {
                // The panel's visibility alone decides the direction, and the listener learns
                // which way it went.
                boolean toPanel = panelLayout.getVisibility() != View.VISIBLE;
                if (toPanel) showPanel(panelLayout); else hidePanelAndKeyboard(panelLayout);
                if (switchClickListener != null) switchClickListener.onClickSwitch(v, toPanel);
            });
        }
        if (focusView != null) {
            focusView.setOnTouchListener((v, event) -> {
                if (panelLayout.getVisibility() == View.VISIBLE) hidePanelAndKeyboard(panelLayout);
                // Returning false lets the touch go on to the focus view, so the view still
                // handles it normally.
                return false;
            });
        }
    }

    public static void showPanel(View panelLayout) {
        if (panelLayout == null) return;
        hideFocusedKeyboard(panelLayout);
        panelLayout.setVisibility(View.VISIBLE);
    }

    public static void hidePanelAndKeyboard(View panelLayout) {
        if (panelLayout == null) return;
        hideFocusedKeyboard(panelLayout);
        panelLayout.setVisibility(View.GONE);
    }

    private static void hideFocusedKeyboard(View panelLayout) {
        Context context = panelLayout.getContext();
        // The view's context may wrap the activity; unwrapping finds the activity whose focused
        // view owns the keyboard's window token, and the panel stands in when nothing has focus.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        View focus = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
        KeyboardUtil.hideKeyboard(focus != null ? focus : panelLayout);
    }
}
