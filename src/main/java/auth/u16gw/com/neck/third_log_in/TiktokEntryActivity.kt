package auth.u16gw.com.neck.third_log_in

import android.app.Activity
import android.os.Bundle

import auth.u16gw.com.base.apply.ToastView
import auth.u16gw.com.base.apply.otherlogin.Constants
import auth.u16gw.com.base.apply.otherlogin.LoginData

/**
 * TikTok 授权回调: TikTok answers the authorization at the redirect URI, which opens this screen.
 * The code is exchanged for the account's open id, which goes to the waiting login as LoginData;
 * the manager is then free for the next authorization.
 */
class TiktokEntryActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val manager = TiktokManager.instance
        val callBack = manager.getCallBack()
        val authCode = manager.getAuthApi()?.getAuthResponseFromIntent(intent, manager.redirectUri())?.authCode
        manager.clear()
        manager.resetCallBack()
        if (!authCode.isNullOrEmpty()) {
            manager.accessTokens(applicationContext, authCode, object : TiktokManager.TiktokAccessTokensCallBack {
                override fun onAccessToken(response: TiktokAccessTokenResponse) {
                    callBack?.onAccessToken(LoginData(Constants.TIKTOK, response.openId ?: ""))
                }

                override fun onAccessTokenFailed(mMsg: String) {
                    ToastView.toastInfo(applicationContext, mMsg)
                }
            })
        }
        finish()
    }
}
