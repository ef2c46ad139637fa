/*
 * Adds a Context extension that hides the status bar, navigation bar and action bar for a
 * full-screen display.
 */
package auth.u16gw.com.base.apply

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

fun Context.hideSysUI() {
    (this as? AppCompatActivity)?.let { activity ->
        val controller = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
        controller?.apply {
            hide(WindowInsetsCompat.Type.statusBars())      // 隐藏状态栏
            hide(WindowInsetsCompat.Type.navigationBars())  // 隐藏导航栏
            isAppearanceLightNavigationBars = false
            isAppearanceLightStatusBars = false
            // Hidden bars reappear briefly when the user swipes from a screen edge.
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
        // 通过 ActionBar 隐藏（适用于有 ActionBar 的场景）
        activity.supportActionBar?.hide()

    }
}
