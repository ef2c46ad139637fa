/*
 * Shows one tap-to-close tip with a title and subtitle near the top of the foreground activity's
 * window and removes it after a delay. A lazily created singleton keeps the window manager, a weak
 * reference to the shown view and the pending auto-dismiss Runnable. show() calls dismiss() first,
 * so only the newest tip is tracked, and dismiss() cancels the timer before removing the view.
 */
package auth.u16gw.vioce.room.helper

import android.graphics.PixelFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import auth.u16gw.com.R
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import java.lang.ref.WeakReference

/**
 * 房间内消息提示工具类
 * 使用示例：
 * VrFloatingTipManager.getInstance().show("标题", "副标题", 3000)
 * VrFloatingTipManager.getInstance().dismiss()
 */
class VrFloatingTipManager private constructor() {

    companion object {
        /**
         * Volatile makes the instance written inside the lock visible to threads doing the
         * unlocked first read.
         */
        @Volatile
        private var instance: VrFloatingTipManager? = null

        /**
         * Double-checked locking: the outer read skips the lock once set, and the inner check
         * stops two racing callers from each building an instance.
         */
        fun getInstance(): VrFloatingTipManager {
            return instance ?: synchronized(this) {
                instance ?: VrFloatingTipManager().also { instance = it }
            }
        }
    }

    private var windowManager: WindowManager? = null
    /**
     * Weak, so this singleton does not itself keep the view alive; if it is collected, dismiss()
     * finds nothing to remove.
     */
    private var floatingView: WeakReference<View>? = null
    private var dismissRunnable: Runnable? = null

    /**
     * 显示从顶部弹出的房间消息提示
     * @param title 标题
     * @param subTitle 副标题
     * @param durationMs 显示时长（毫秒），默认3000
     */
    fun show(title: String, subTitle: String, durationMs: Long = 3000) {
        dismiss()

        val activity = ActivityUtils.getTopActivity()
        // No activity (the app in the background), or a finishing or destroyed one, has no window
        // to attach the tip to.
        if (activity == null || activity.isFinishing || activity.isDestroyed) return

        windowManager = activity.windowManager

        val view = LayoutInflater.from(Utils.getApp())
            .inflate(R.layout.vr_room_floating_tip, null)

        view.findViewById<TextView>(R.id.mTitle).text = title
        view.findViewById<TextView>(R.id.mSubTitle).text = subTitle

        view.setOnClickListener { dismiss() }

        floatingView?.clear()
        floatingView = WeakReference(view)

        val params = WindowManager.LayoutParams().apply {
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            format = PixelFormat.TRANSLUCENT
            windowAnimations = android.R.style.Animation_Toast
            type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL

            // 距离顶部 60dp
            val displayMetrics = activity.resources.displayMetrics
            // Offset from the top edge set by gravity: 60dp in pixels, e.g. density 3.0 gives 180.
            y = (60 * displayMetrics.density).toInt()
        }

        try {
            windowManager?.addView(view, params)

            dismissRunnable = Runnable { dismiss() }
            // The timer is posted only after addView succeeds; if addView throws, no timer exists
            // and the view never joined a window.
            ThreadUtils.getMainHandler()?.postDelayed(dismissRunnable!!, durationMs)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun dismiss() {
        // Cancelling first stops an older timer from firing later and closing a newer tip that
        // show() put up after this one.
        dismissRunnable?.let {
            ThreadUtils.getMainHandler()?.removeCallbacks(it)
        }
        dismissRunnable = null

        try {
            floatingView?.get()?.let {
                // A view whose addView failed has no parent, so it is skipped rather than removed
                // from a window it never joined.
                if (it.parent != null) {
                    windowManager?.removeViewImmediate(it)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        floatingView?.clear()
        floatingView = null
    }
}
