/*
 * Makes a dialog's window fill the screen with a transparent background and hidden system bars.
 */
package auth.u16gw.com.body.tribute.sub_page.profile.account_band

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window

import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Window of the centre's dialogs: full screen over the game, see-through, system bars hidden.
 */
object DialogHelper {

    @JvmStatic
    fun setDialogTheme(window: Window?) {
        // A null window returns without changes.
        window ?: return
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        WindowCompat.getInsetsController(window, window.decorView).apply {
            hide(WindowInsetsCompat.Type.systemBars())
            // A swipe shows the bars for a short time, after which they hide again.
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }
}
