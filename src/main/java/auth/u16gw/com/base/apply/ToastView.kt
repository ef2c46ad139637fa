package auth.u16gw.com.base.apply

import android.content.Context
import android.view.Gravity
import android.widget.Toast
import auth.u16gw.com.base.gadgets.toasty.Toasty

/**
 * The SDK's toasts. An empty message shows nothing.
 */
object ToastView {

    @JvmStatic
    fun toastInfo(context: Context, msg: String?) {
        if (msg.isNullOrEmpty()) return
        Toasty.info(context, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * A hint the player has to act on stays longer.
     */
    @JvmStatic
    fun toastHint(context: Context, msg: String?) {
        if (msg.isNullOrEmpty()) return
        Toasty.info(context, msg, Toast.LENGTH_LONG).show()
    }

    /**
     * The account's notice, at the top of the screen; callers may have no activity at hand.
     */
    @JvmStatic
    fun toastUserInfo(context: Context?, msg: String?) {
        if (context == null || msg.isNullOrEmpty()) return
        Toasty.info(context, msg, Toast.LENGTH_LONG).apply { setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 0) }.show()
    }
}
