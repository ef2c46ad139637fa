/*
 * Decides whether the logged-in user should be prompted to update and, if so, shows a confirm
 * popup over the top activity. The SDK's bundled version number comes from a string resource and
 * is compared with the version in the user record. The user record also supplies the force flag,
 * download address and change log. A forced update hides the cancel button and blocks dismissal by
 * back press or outside touch. The delegate is a single instance, created on first request and
 * held in the companion.
 */
package auth.u16gw.com.body.update

import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import auth.u16gw.com.R
import auth.u16gw.com.base.apply.AppInfo
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.body.entry.U16gwSDK

import com.blankj.utilcode.util.ActivityUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.ConfirmPopupView

class UpdateDelegate private constructor(){

    companion object{

        private var mInstance : UpdateDelegate? = null

        @JvmStatic
        fun getInstance(): UpdateDelegate {
            return mInstance?: UpdateDelegate().also {
                mInstance = it
            }
        }

    }

    /**
     * 更新弹窗
     */
    fun showDialog() {
        val activity = ActivityUtils.getTopActivity() ?: return
        val logInUser = UserInfo.getLogInUser() ?: return
        val version = U16gwSDK.getContext().getString(R.string.sw_sdk_update_num)

        // A version string containing anything but digits, such as "1.2", ends the check with no
        // popup.
        if(!TextUtils.isDigitsOnly(version)) return
        val ver = version.toInt()
        // The popup appears only when the user record's version is higher than the bundled one,
        // for example 5 against 4; equal values show nothing.
        if (logInUser.version <= ver) return
        val isForce = logInUser.force == 1
        val downloadUrl = logInUser.download
        val verName = AppInfo.getAppVersionName(activity)
        val editionLog = logInUser.edition
        val xPopup: ConfirmPopupView = XPopup.Builder(activity)
            .dismissOnBackPressed(!isForce)
            .dismissOnTouchOutside(!isForce)
            .asConfirm(
                U16gwSDK.getContext().getString(R.string.str_app_update),
                U16gwSDK.getContext().getString(
                    R.string.str_app_update_message,
                    verName,
                    editionLog
                )
            ) {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                // With no download address, the intent is started without data.
                intent.data = downloadUrl?.let { Uri.parse(it) }

                activity.startActivity(intent)
            }
            .setConfirmText(U16gwSDK.getContext().getString(R.string.str_immediately_update))
            .setCancelText(U16gwSDK.getContext().getString(R.string.str_not_update))
        xPopup.isHideCancel = isForce
        xPopup.show()
    }

}
