/*
 * Wraps the shared IM handler to log the signed-in user into the IM service, track whether that
 * login holds, and pass its notifications on to registered listeners. init must run first: it
 * starts the handler with the numeric app id and registers this object to receive notifications. A
 * login first fetches a user signature by POST, then logs in with the user's IM id and that
 * signature, and on success sends the user's name and avatar. The isLogin flag blocks repeated
 * logins and logouts, and is cleared by a successful logout or by a kick or expiry notice.
 * failCount is shared by both login paths.
 */
package auth.u16gw.im

import android.util.Log

import auth.u16gw.com.R
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.base.global.SevenWAppGlobals
import auth.u16gw.com.base.net_work.RestClient
import auth.u16gw.com.base.net_work.bean.DataConvert

import com.blankj.utilcode.util.ThreadUtils
import com.example.myims.GameImHandler
import com.example.myims.ImKickedOffline
import com.example.myims.ImMsg
import com.example.myims.ImMsgCallBack
import com.example.myims.ImUserSigExpired

class GameIm : ImMsgCallBack {

    companion object {
        private var instance: GameIm? = null

        /**
         * The constructor is private, so this lazily created instance is the only one.
         */
        @JvmStatic
        fun getInstance(): GameIm {
            if (instance == null) {
                instance = GameIm()
            }
            return instance!!
        }
    }

    /**
     * Each notification reaches listeners in the order they were added, and a listener added twice
     * is called twice.
     */
    private val listeners = mutableListOf<GameImListener>()
    fun addListener(listener: GameImListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: GameImListener) {
        listeners.remove(listener)
    }

    private constructor() {
    }

    fun getHandler(): GameImHandler {
        return GameImHandler.getInstance()
    }


    /**
     * sdkAppID must parse as an Int: "abc" throws, the exception is printed, and neither handler
     * setup nor notification registration happens.
     */
    fun init(sdkAppID: String) {
        try {
            getHandler().init(SevenWAppGlobals.getContext(), sdkAppID.toInt())
            getHandler().gotCall().addImMsgNotify(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    //登录

    private var isLogin = false

    /**
     * When the user is logged out or already logged in, this returns without ever invoking call.
     */
    fun imLogin(call: ((Boolean, String) -> Unit)? = null) {
        if (UserInfo.isLoginOut() || isLogin) {
            return
        }

        // The signature comes from the server.
        // Automatic retry is enabled only when the caller passed no callback.
        onLoginV2(call == null) { ok, msg ->
            if (ok) isLogin = true
            call?.invoke(ok, msg)
        }
    }

    /**
     * Logs in with the context and IM id only, with no server signature, and otherwise follows the
     * same success and failure-count handling as onLoginV2.
     */
    private fun onImLogin(call: ((Boolean, String) -> Unit)? = null) {
        val logInUser = UserInfo.getLogInUser()
        getHandler().login(SevenWAppGlobals.getContext(), logInUser?.imId() ?: "") { ok, msg ->
            if (ok) {
                call?.invoke(true, "")
                failCount = 0
                Log.d("GameIm", "imLogin: ok")
                getHandler().setUserInfo(logInUser?.user ?: "", logInUser?.avatar ?: "") { _, _ -> }
            } else {
                call?.invoke(false, "")
                Log.d("GameIm", "imLogin: $msg")
                // The first three failures only count; from the fourth on, each failure
                // reschedules imLogin after 8000 ms until a success resets failCount.
                failCount += 1
                if (failCount <= 3) return@login
                ThreadUtils.getMainHandler().postDelayed({ imLogin(call) }, 8000)
            }
        }
    }


    private fun onLoginV2(autoRetry: Boolean = true, call: (success: Boolean, msg: String) -> Unit) {
        val logInUser = UserInfo.getLogInUser()

        // A failed signature request reports its message but leaves failCount unchanged and
        // schedules no retry.
        requestUserSig { success, data, msg ->
            if (!success) {
                call(false, msg)
                return@requestUserSig
            }

            // A missing user or signature is sent as an empty string.
            getHandler().login(logInUser?.imId() ?: "", data?.userSig ?: "") { ok, msg ->
                if (ok) {
                    call(true, "")
                    failCount = 0
                    Log.d("GameIm", "imLogin: ok")
                    getHandler().setUserInfo(logInUser?.user ?: "", logInUser?.avatar ?: "") { _, _ -> }
                } else {
                    Log.d("GameIm", "imLogin: $msg")
                    call(false, msg)
                    // Without autoRetry, failures are reported but not counted.
                    if (!autoRetry) return@login
                    failCount += 1
                    if (failCount <= 3) return@login
                    // On the fourth straight failure, failCount reaches 4 and imLogin runs again
                    // on the main thread after 8000 ms, passing its logout and isLogin checks
                    // again.
                    ThreadUtils.getMainHandler().postDelayed({ imLogin(call) }, 8000)
                }
            }

        }
    }

    //获取 IM 登录签名
    private fun requestUserSig(call: (success: Boolean, data: IMUserSign?, msg: String) -> Unit) {
        RestClient.builder(DataConvert(IMUserSign::class.java))
            .url(IMPath.imUserSign).success { response ->
                call(true, response, "")
            }.error { code, msg ->
                call(false, null, msg)
            }.failure {
                // error carries the server's message, while failure substitutes the localized
                // network-error text.
                call(false, null, SevenWAppGlobals.getContext().getString(R.string.im_net_work_error))
            }.build()
            .post()

    }


    /**
     * Reset to 0 by any successful login on either path.
     */
    private var failCount = 0


    fun isOk(): Boolean {
        // Reflects handler readiness only and is independent of the isLogin flag.
        return getHandler().isAlready()
    }

    fun isLogin(): Boolean {
        return isLogin
    }

    fun imLogout() {
        if (!isLogin) return
        // If logout fails, isLogin stays true.
        getHandler().logout { ok, _ ->
            if (ok) isLogin = false
        }
    }

    override fun onNotify(msg: ImMsg) {
        // A kicked-off or expired session is logged out, so the next imLogin logs in again.
        if (msg is ImKickedOffline || msg is ImUserSigExpired) isLogin = false
        // Listeners run after the flag is cleared, so they already see isLogin() return false.
        listeners.forEach { it.onNotify(msg) }
        Log.d("GameIm", "onNotify: $msg")
    }


}
