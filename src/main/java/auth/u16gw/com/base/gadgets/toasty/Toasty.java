/*
 * Builds info toasts from a custom layout, using static settings that Config copies, edits and
 * writes back in apply(). info() inflates the layout and colours the text, icon and frame from the
 * colour resources. It also sets the layout direction and keeps the toast in lastToast so the next
 * call can cancel it. The caller still has to call show() on the returned toast.
 */
package auth.u16gw.com.base.gadgets.toasty;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import auth.u16gw.com.R;

/**
 * The SDK's toasts: an info icon and the message on a coloured frame (f_base_sw_toast_layout), in
 * the colours and direction that Config sets once at start.
 */
public class Toasty {
    private static boolean tintIcon = true;
    private static boolean allowQueue = true;
    private static boolean isRTL = false;
    @ColorRes
    private static int infoTextColor = R.color.f_base_info_info_Text_Color;
    @ColorRes
    private static int infoBgColor = R.color.f_base_info_bg_color;
    /**
     * Holds only the most recent toast from info(); with the queue off, the next info() cancels
     * it.
     */
    private static Toast lastToast;

    /**
     * Without the queue, a new toast cancels the one still showing.
     */
    public static Toast info(Context context, CharSequence message, int duration) {
        View layout = LayoutInflater.from(context).inflate(R.layout.f_base_sw_toast_layout, null);
        int textColor = ContextCompat.getColor(context, infoTextColor);
        TextView text = layout.findViewById(R.id.toast_text);
        text.setText(message);
        text.setTextColor(textColor);
        // mutate() gives this icon its own drawable state, so the tint does not spread to other
        // users of the shared system drawable.
        Drawable icon = ContextCompat.getDrawable(context, android.R.drawable.ic_dialog_info).mutate();
        if (tintIcon) icon.setTint(textColor);
        text.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
        // Tints the toast_root background instead of replacing it, so the frame's shape from the
        // layout stays and only its colour changes.
        ViewCompat.setBackgroundTintList(layout.findViewById(R.id.toast_root),
                ColorStateList.valueOf(ContextCompat.getColor(context, infoBgColor)));
        layout.setLayoutDirection(isRTL ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(layout);
        // With allowQueue false the previous toast is cancelled whether or not it is still
        // showing; with true, toasts are left to the system's own queue.
        if (!allowQueue && lastToast != null) lastToast.cancel();
        lastToast = toast;
        return toast;
    }

    public static class Config {
        /**
         * Each field starts from the current static value, so a Config changes only what its
         * setters touch, and nothing takes effect until apply().
         */
        private boolean tintIcon = Toasty.tintIcon;
        private boolean allowQueue = Toasty.allowQueue;
        private boolean isRTL = Toasty.isRTL;
        private int infoTextColor = Toasty.infoTextColor;
        private int infoBgColor = Toasty.infoBgColor;

        public static Config getInstance() {
            return new Config();
        }

        public Config tintIcon(boolean tintIcon) {
            this.tintIcon = tintIcon;
            return this;
        }

        public Config allowQueue(boolean allowQueue) {
            this.allowQueue = allowQueue;
            return this;
        }

        public Config setRTL(boolean isRTL) {
            this.isRTL = isRTL;
            return this;
        }

        public Config setInfoTextColor(@ColorRes int infoTextColor) {
            this.infoTextColor = infoTextColor;
            return this;
        }

        public Config setInfoBgColor(@ColorRes int infoBgColor) {
            this.infoBgColor = infoBgColor;
            return this;
        }

        public void apply() {
            Toasty.tintIcon = tintIcon;
            Toasty.allowQueue = allowQueue;
            Toasty.isRTL = isRTL;
            Toasty.infoTextColor = infoTextColor;
            Toasty.infoBgColor = infoBgColor;
        }
    }
}
