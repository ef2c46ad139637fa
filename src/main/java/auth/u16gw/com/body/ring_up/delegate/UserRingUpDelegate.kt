/*
 * A single, lazily created instance fronts the SDK's login state. onLogin either answers the
 * caller's callback at once with the current user JSON, or stores the callback and opens the login
 * screen; onLogInCallBack and endLogin later deliver the outcome to that stored callback.
 * userClear tears down IM, the floating view and the voice room, signs out of the third-party
 * provider that matches the stored login type, and ends the channel session before clearing the
 * stored user. Login state is read from UserInfo on every call, not cached here.
 */
package auth.u16gw.com.body.ring_up.delegate

import android.app.Activity
import android.content.Context

import auth.u16gw.com.base.bean.LogInUser
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.base.bean.UserInfoHolder
import auth.u16gw.com.body.entry.PlateFromChanel
import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.com.body.floating.SevenGioChiXF
import auth.u16gw.com.body.ring_up.UserLoginActivity
import auth.u16gw.com.body.ring_up.UserRingUpExit
import auth.u16gw.com.body.tribute.GiftBagV2Activity
import auth.u16gw.com.body.util.HttpImpl
import auth.u16gw.com.neck.third_log_in.FaceBookSdkManager
import auth.u16gw.com.neck.third_log_in.GoogleSdkManager
import auth.u16gw.com.neck.third_log_in.JPlayTwitterManager
import auth.u16gw.com.neck.third_log_in.LineSdkManager
import auth.u16gw.com.neck.third_log_in.TiktokManager
import auth.u16gw.im.GameIm
import auth.u16gw.vioce.room.agora_sdk.VoiceRoomHelper

import com.blankj.utilcode.util.GsonUtils

import kotlin.math.abs

class UserRingUpDelegate private constructor() {

    /**
     * Notified by userClear only when withCall is true; onExitLogin passes false, so this listener
     * is not told about that exit.
     */
    var userLoginExit: UserRingUpExit? = null

    /**
     * Held from onLogin until endLogin clears it. Each onLogin made while logged out replaces it,
     * including with null when called from enterUserCenter.
     */
    private var mUserRingUpCallback: UserRingUpCallback? = null

    /**
     * Time the login screen was last opened. It starts at 0, so the first request always passes
     * the 3-second check.
     */
    private var mLastTime = 0L

    fun onLogin(mActivity: Context, mUserRingUpCallback: UserRingUpCallback?) {
        if (!isLogOut()) { // already logged in
            mUserRingUpCallback?.onLoginResult(loginUserInfoStr())
        } else {
            this.mUserRingUpCallback = mUserRingUpCallback
            HttpImpl.getInstance().isEmulator()
            // ignore repeated login requests within 3 seconds
            val currentTimeMillis = System.currentTimeMillis()
            // abs also lets the check pass if the clock moves backwards. Example: last open at
            // 10_000 ms, new call at 12_500 gives 2_500, so nothing opens, while a call at 13_001
            // opens the screen. The callback above is stored even when the screen is not reopened.
            if (abs(mLastTime - currentTimeMillis) > 3 * 1000L) {
                mLastTime = currentTimeMillis
                UserLoginActivity.entry(mActivity)
            }
        }
    }

    /**
     * If the user is still logged out, the stored callback gets "", the same value
     * loginUserInfoStr returns when logged out. Clearing the callback afterwards means later
     * onLogInCallBack calls no longer reach it.
     */
    fun endLogin() {
        if (isLogOut()) {
            mUserRingUpCallback?.onLoginResult("")
        }
        mLoginType = ""
        this.mUserRingUpCallback = null
    }

    fun onLogInCallBack(userInfoStr: String) {
        // Only a non-empty result marks the token refresh as finished.
        if (userInfoStr.isNotEmpty()) {
            U16gwSDK.getConfigurator().withReFreshTokenOver(true)
        }
        // The floating-view flag is set only when a caller is waiting. The callback is kept here
        // and is cleared only by endLogin.
        if (mUserRingUpCallback != null) {
            SevenGioChiXF.getInstance().mHintUserInfo = true
            mUserRingUpCallback?.onLoginResult(userInfoStr)
        }

    }

    fun onExitLogin(mActivity: Activity) {
        userClear(mActivity, false)
    }


    fun enterUserCenter(mActivity: Activity) {
        if (isLogOut()) {
            // Passing null overwrites any callback stored by an earlier onLogin.
            onLogin(mActivity, null)
        } else {
            GiftBagV2Activity.entryUserCenter(mActivity)
        }
    }


    fun entryServerCenter(mActivity: Activity) {
        GiftBagV2Activity.entryServerCenter(mActivity)
    }


    fun userClear(mActivity: Activity?, withCall: Boolean = true) {
        // im exit
        GameIm.getInstance().imLogout()
        //  xf
        SevenGioChiXF.getInstance().onDestroy(mActivity)
        // voice room
        VoiceRoomHelper.getInstance().exit()
        // third-party login logout
        val type = U16gwSDK.userEvent().loginUserInfo()?.mLogInType
        // The match is case-sensitive ("TikTok" uses mixed case). A null or unlisted type skips
        // the provider sign-out. The type is read before UserInfo.exitLogin runs further down.
        when (type) {
            "line" -> deleteLINE()
            "facebook" -> deleteFacebook()
            "google" -> {
                // Google sign-out needs a Context, so the SDK context is used when no activity is
                // given.
                deleteGoogle(mActivity ?: U16gwSDK.getContext())
            }
            "TikTok" -> deleteTiktok()
            "twitter" -> {
                deleteTwitter()
            }
        }
        // chanel log out
        PlateFromChanel.getInstance().logout()
        UserInfo.exitLogin()
        // call
        if (withCall) {
            userLoginExit?.onLoginExit()
        }
    }


    private fun deleteTiktok() {
        TiktokManager.instance.logOut()
    }

    private fun deleteFacebook() {
        FaceBookSdkManager.getInstance().logout()
    }

    private fun deleteGoogle(context: Context) {
        GoogleSdkManager.getInstance().logOut(context)
    }

    private fun deleteLINE() {
        LineSdkManager.getInstance().logOut()
    }

    private fun deleteTwitter() {
        JPlayTwitterManager.getInstance().logOut()
    }

    fun getUuid(): String {
        return UserInfo.getUuid()
    }

    /**
     * Reset to "" by endLogin.
     */
    var mLoginType = ""


    fun isLogOut(): Boolean {
        return UserInfo.isLoginOut()
    }

    fun enterVoiceRoom(activity: Activity) {
        GiftBagV2Activity.entryRoomVoice(activity)
    }

    /**
     *
     * user info as json
     */
    fun loginUserInfoStr(): String {
        // Both the logged-out case and an empty endLogin result reach callers as "".
        return if (isLogOut()) "" else GsonUtils.toJson(UserInfo.getLogInUser())
    }

    fun loginUserInfo():LogInUser? {
        return UserInfo.getLogInUser()
    }

    /**
     * user info holder
     */
    fun userInfoHolder():UserInfoHolder{
        return UserInfo.getUserInfoHolder()
    }

    companion object {
        private var mInstance: UserRingUpDelegate? = null

        /**
         * Created on the first call and reused afterwards.
         */
        fun getInstance(): UserRingUpDelegate {
            if (null != mInstance) {
                return mInstance!!
            }
            mInstance = UserRingUpDelegate()

            return mInstance!!

        }

    }


}
