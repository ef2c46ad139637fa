package auth.u16gw.com.neck.third_log_in

import android.content.Context

import auth.u16gw.com.base.apply.otherlogin.Constants
import auth.u16gw.com.base.apply.otherlogin.LoginData

import signin.SignInService

/**
 * Google 登录: the account signed in on the device comes back as LoginData for /loginthird.
 */
class GoogleSdkManager private constructor() {

    fun auth(context: Context, callback: (LoginData) -> Unit) {
        val account = SignInService.signIn(Constants.GOOGLE)
        callback(LoginData(Constants.GOOGLE, account.openId, account.nickName))
    }

    fun logOut(context: Context) {
        SignInService.signOut(Constants.GOOGLE)
    }

    companion object {
        private val INSTANCE by lazy { GoogleSdkManager() }

        @JvmStatic
        fun getInstance(): GoogleSdkManager = INSTANCE
    }
}
