/*
 * A single shared instance passes the Facebook account from SignInService to the caller as
 * LoginData, and signs that account out again.
 */
package auth.u16gw.com.neck.third_log_in

import android.content.Context

import auth.u16gw.com.base.apply.otherlogin.Constants
import auth.u16gw.com.base.apply.otherlogin.LoginData

import signin.SignInService

/**
 * Facebook 登录: the account signed in on the device comes back as LoginData for /loginthird.
 */
class FaceBookSdkManager private constructor() {

    fun resultRegister(context: Context, callback: (LoginData) -> Unit) {
        // The callback runs on the caller's thread before resultRegister returns; the context is
        // not used.
        val account = SignInService.signIn(Constants.FACEBOOK)
        callback(LoginData(Constants.FACEBOOK, account.openId, account.nickName))
    }

    fun logout() {
        SignInService.signOut(Constants.FACEBOOK)
    }

    companion object {
        private val INSTANCE by lazy { FaceBookSdkManager() }

        @JvmStatic
        fun getInstance(): FaceBookSdkManager = INSTANCE
    }
}
