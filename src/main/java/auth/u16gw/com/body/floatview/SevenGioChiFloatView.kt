/*
 * Base floating view: a FrameLayout whose two hooks do nothing unless a subclass overrides them,
 * plus a helper that hides an activity's status and navigation bars.
 */
package auth.u16gw.com.body.floatview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import kotlin.jvm.JvmStatic

@SuppressLint("ViewConstructor")
open class SevenGioChiFloatView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {
    /**
     * Empty by default, so calling either hook on a base instance has no effect.
     */
    open fun onInvalidate(isOnLeft: Boolean, isActionDown: Boolean) {}
    open fun clickFloat() {}

    companion object {
        @JvmStatic
        fun hideSys(mActivity: Activity) {
            val mWindowInsetsController: WindowInsetsControllerCompat? =
                WindowCompat.getInsetsController(mActivity.window, mActivity.window.decorView)
            // If no controller is returned, the bars are left as they are; otherwise the hidden
            // bars come back briefly on a swipe from the edge.
            mWindowInsetsController?.run {
                hide(WindowInsetsCompat.Type.statusBars())
                hide(WindowInsetsCompat.Type.navigationBars())
                setAppearanceLightNavigationBars(false)
                setAppearanceLightStatusBars(false)
                systemBarsBehavior =
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
    }
}
