package auth.u16gw.com.neck.third_log_in

import android.content.Context

import auth.u16gw.com.base.apply.otherlogin.Constants
import auth.u16gw.com.base.apply.otherlogin.LoginData

import signin.SignInService

/**
 * LINE 登录: the account signed in on the device comes back as LoginData for /loginthird.
 */
class LineSdkManager private constructor() {

    fun auth(context: Context, callback: (LoginData) -> Unit) {
        val account = SignInService.signIn(Constants.LINE)
        callback(LoginData(Constants.LINE, account.openId, account.nickName))
    }

    fun logOut() {
        SignInService.signOut(Constants.LINE)
    }

    companion object {
        private val INSTANCE by lazy { LineSdkManager() }

        @JvmStatic
        fun getInstance(): LineSdkManager = INSTANCE
    }
}
