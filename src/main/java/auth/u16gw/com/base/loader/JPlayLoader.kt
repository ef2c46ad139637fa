package auth.u16gw.com.base.loader

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import auth.u16gw.com.R

/**
 * The waiting dialog shown while a request that asked for it runs; every one closes when a
 * response arrives.
 */
object JPlayLoader {
    private val LOADERS = ArrayList<Dialog>()

    @JvmStatic
    fun showLoading(context: Context) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.f_base_loader_layout)
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        LOADERS.add(dialog)
        dialog.show()
    }

    @JvmStatic
    fun stopLoading() {
        for (dialog in LOADERS) {
            if (dialog.isShowing) dialog.dismiss()
        }
        LOADERS.clear()
    }
}
