/*
 * A single shared instance signs in the Twitter account through SignInService and passes it to an
 * AuthTwitterCallback as LoginData; sign-out goes through the same service.
 */
package auth.u16gw.com.neck.third_log_in

import android.app.Activity

import auth.u16gw.com.base.apply.otherlogin.Constants
import auth.u16gw.com.base.apply.otherlogin.LoginData

import signin.SignInService

/**
 * Twitter 登录: once twitterInit has run, the account signed in on the device comes back as
 * LoginData for /loginthird.
 */
class JPlayTwitterManager private constructor() {

    private var isInit = false

    fun twitterInit() {
        isInit = true
    }

    fun logIn(activity: Activity, callback: AuthTwitterCallback) {
        // Before twitterInit has run, the call returns silently and the callback is never invoked;
        // the flag is never cleared, so one init serves the whole process.
        if (!isInit) return
        val account = SignInService.signIn(Constants.TWITTER)
        callback.success(LoginData(Constants.TWITTER, account.openId, account.nickName))
    }

    fun logOut() {
        SignInService.signOut(Constants.TWITTER)
    }

    interface AuthTwitterCallback {
        fun success(mLoginData: LoginData)
    }

    companion object {
        private val INSTANCE by lazy { JPlayTwitterManager() }

        @JvmStatic
        fun getInstance(): JPlayTwitterManager = INSTANCE
    }
}
