/*
 * A centered popup whose content view is inflated from the im_err_pop layout.
 */
package auth.u16gw.im

import android.content.Context

import auth.u16gw.com.R

import com.lxj.xpopup.core.CenterPopupView

class IMErrPop(context: Context) : CenterPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.im_err_pop
    }
}
