/*
 * Wraps the IM SDK in one shared instance that starts it, logs a user in and out and sets that
 * user's profile. It also turns the connection and message events it listens for into ImMsg
 * values. Two flags gate the public calls: isInit runs from init to unInit, and isLogin is set
 * only when the SDK reports login success. Logout, a kick or an expired signature clears isLogin.
 * Calls must come in the order init, login, then setUserInfo or logout; a call made out of order
 * returns at once without running its callback. Every event is handed to ImGotCall, which passes
 * it to whatever callbacks are registered there.
 */
package com.example.myims

import android.content.Context
import android.util.Log
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageReceipt
import com.tencent.imsdk.v2.V2TIMSDKConfig
import com.tencent.imsdk.v2.V2TIMSDKListener
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMUserInfo

/**
 * The constructor is private, so the only instance comes from getInstance and both flags and all
 * listeners are shared by every caller.
 */
class GameImHandler private constructor() {
    /**
     * True from init until unInit; guards login, setUserInfo, logout and getUserId, and makes a
     * repeat init return early.
     */
    private var isInit: Boolean = false

    /**
     * Set only inside the login success callback, so it stays false while a login is still in
     * flight. Cleared by logout success, onKickedOffline, onUserSigExpired and unInit.
     */
    private var isLogin: Boolean = false

    private var sdkAppID: Int = 0

    /**
     * Held in a field so unInit can remove this same object; each connection state becomes an
     * InitMsg sent to ImGotCall.
     */
    private val sdkListener: V2TIMSDKListener = object : V2TIMSDKListener() {
        override fun onConnecting() {
            Log.d(TAG, "onConnecting: ")
            ImGotCall.getInstance().notifyImMsg(ImConnecting)
        }

        override fun onConnectSuccess() {
            Log.d(TAG, "onConnectSuccess: ")
            ImGotCall.getInstance().notifyImMsg(ImConnectSuccess)
        }

        override fun onConnectFailed(code: Int, error: String?) {
            Log.d(TAG, "onConnectFailed: code $code")
            Log.d(TAG, "onConnectFailed: error $error")
            ImGotCall.getInstance().notifyImMsg(ImConnectFailed(code, error))
        }

        override fun onKickedOffline() {
            Log.d(TAG, "onKickedOffline:  ")
            // Clearing the flag makes setUserInfo and logout return early and lets login run
            // again.
            isLogin = false
            ImGotCall.getInstance().notifyImMsg(ImKickedOffline)
        }

        override fun onUserSigExpired() {
            Log.d(TAG, "onUserSigExpired:  ")
            // Same reset as a kick: login can run again, and login(context, ...) will read
            // whatever token ImPreferences now holds.
            isLogin = false
            ImGotCall.getInstance().notifyImMsg(ImUserSigExpired)
        }
    }

    /**
     * Does nothing unless init ran. Both flags are cleared before the three listeners are removed
     * and the SDK is shut down, after which init can run again.
     */
    fun unInit() {
        if (!isInit) return
        isInit = false
        isLogin = false
        V2TIMManager.getInstance().removeIMSDKListener(sdkListener)
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(advancedMsgListener)
        V2TIMManager.getInstance().removeSimpleMsgListener(simpleMsgListener)
        V2TIMManager.getInstance().unInitSDK()
    }

    fun init(context: Context, sdkAppID: Int) {
        // Stored before the isInit check, so a repeat call overwrites this field while the SDK
        // keeps the ID it was first started with.
        this.sdkAppID = sdkAppID
        if (isInit) return
        isInit = true
        val v2TIMSDKConfig = V2TIMSDKConfig()
        v2TIMSDKConfig.setLogLevel(4)
        // The connection listener is attached before initSDK; the two message listeners are
        // attached after it.
        V2TIMManager.getInstance().addIMSDKListener(sdkListener)
        V2TIMManager.getInstance().initSDK(context, sdkAppID, v2TIMSDKConfig)
        onMsgAdvancedListener()
        onSimpleMsgListener()
    }

    /**
     * Reads the token ImPreferences holds for this user. If it is missing or more than seven days
     * old, the empty string is still passed on to the SDK login.
     */
    fun login(context: Context, userID: String, callback: (Boolean, String) -> Unit) {
        if (!isInit) return
        if (isLogin) return
        // User sigs are made by the server (GameIm gets one from /imUserSign); only one kept for
        // this user is used here.
        val userSig = ImPreferences.getInstance(context).getUserChatToken(userID)
        login(userID, userSig, callback)

    }

    /**
     * Both guards return without invoking callback, so a caller who logs in before init, or while
     * already logged in, never hears back. On success isLogin is set first, so getUserId passes
     * isAlready and the callback gets the user ID. On failure it gets text such as desc-;code-7
     * for a null description and code 7.
     */
    fun login(userID: String, userSig: String, callback: (Boolean, String) -> Unit) {
        if (!isInit) return
        if (isLogin) return
        V2TIMManager.getInstance().login(userID, userSig, object : V2TIMCallback {
            override fun onSuccess() {
                Log.d(TAG, "login onSuccess: ")
                isLogin = true
                callback.invoke(true, getUserId())
            }

            override fun onError(code: Int, desc: String?) {
                Log.d(TAG, "login onError: code $code")
                Log.d(TAG, "login onError: desc $desc")
                callback.invoke(false, "desc-" + (desc ?: "") + ";code-" + code)
            }
        })
    }

    /**
     * Needs a logged-in session; sets the nickname and avatar URL on the user's own profile and
     * reports the user ID, or the same desc-/code- text as login.
     */
    fun setUserInfo(userName: String, avatar: String, callback: (Boolean, String) -> Unit) {
        if (!isInit) return
        if (!isLogin) return
        val v2TIMUserFullInfo = V2TIMUserFullInfo()
        v2TIMUserFullInfo.setNickname(userName)
        v2TIMUserFullInfo.setFaceUrl(avatar)
        V2TIMManager.getInstance().setSelfInfo(v2TIMUserFullInfo, object : V2TIMCallback {
            override fun onSuccess() {
                Log.d(TAG, "setUserInfo onSuccess: ")
                callback.invoke(true, getUserId())
            }

            override fun onError(code: Int, desc: String?) {
                Log.d(TAG, "login onError: code $code")
                Log.d(TAG, "login onError: desc $desc")
                callback.invoke(false, "desc-" + (desc ?: "") + ";code-" + code)
            }
        })
    }

    fun logout(callback: (Boolean, String) -> Unit) {
        if (!isInit) return
        if (!isLogin) return
        V2TIMManager.getInstance().logout(object : V2TIMCallback {
            override fun onSuccess() {
                Log.d(TAG, "logout onSuccess: ")
                // Cleared before the callback runs, so getUserId then fails isAlready and the
                // success callback receives an empty string, not the user who just logged out.
                isLogin = false
                callback.invoke(true, getUserId())
            }

            override fun onError(code: Int, desc: String?) {
                Log.d(TAG, "logout onError: code $code")
                Log.d(TAG, "logout onError: desc $desc")
                callback.invoke(false, "desc-" + (desc ?: "") + ";code-" + code)
            }
        })
    }

    /**
     * Empty unless both init and login have succeeded; otherwise the SDK's current login user.
     */
    fun getUserId(): String {
        if (!isAlready()) return ""
        return V2TIMManager.getInstance().loginUser
    }


    /**
     * Kept so unInit can remove the exact listener object; null until init has run.
     */
    private var advancedMsgListener: V2TIMAdvancedMsgListener? = null

    /**
     * Registers one listener that wraps each new message, receipt list, revoke or edit in its
     * matching ImMsg type for ImGotCall. The also block stores the object before it is passed to
     * addAdvancedMsgListener.
     */
    private fun onMsgAdvancedListener() {
        V2TIMManager.getMessageManager()
            .addAdvancedMsgListener(object : V2TIMAdvancedMsgListener() {
                /**
                 * 有新的消息
                 */
                override fun onRecvNewMessage(msg: V2TIMMessage) {
                    super.onRecvNewMessage(msg)
                    gotCall().notifyImMsg(ReceiveMsg(msg))
                }

                /**
                 * 会话单聊已读回执，仅支持单聊会话
                 */
                override fun onRecvC2CReadReceipt(receiptList: MutableList<V2TIMMessageReceipt>) {
                    gotCall().notifyImMsg(ReceiveC2CReadReceipt(receiptList))
                }

                /**
                 * 消息已读回执
                 */
                override fun onRecvMessageReadReceipts(receiptList: MutableList<V2TIMMessageReceipt>) {
                    gotCall().notifyImMsg(ReceiveMessageReadReceipt(receiptList))
                }


                /**
                 * 消息被对端撤回了
                 */
                override fun onRecvMessageRevoked(msgID: String) {
                    gotCall().notifyImMsg(ReceiveMsgRevoke(msgID))
                }

                /**
                 * 消息被修改的通知
                 */
                override fun onRecvMessageModified(msg: V2TIMMessage) {
                    gotCall().notifyImMsg(ReceiveMsgModify(msg))
                }
            }.also { advancedMsgListener = it })
    }

    private var simpleMsgListener: V2TIMSimpleMsgListener? = null

    /**
     * Turns one-to-one and group text and custom messages into ImMsg values. Null IDs, group IDs
     * and group text become empty strings.
     */
    private fun onSimpleMsgListener() {
        V2TIMManager.getInstance().addSimpleMsgListener(object : V2TIMSimpleMsgListener() {
            override fun onRecvC2CTextMessage(
                msgID: String?,
                sender: V2TIMUserInfo?,
                text: String
            ) {
                gotCall().notifyImMsg(ReceiveC2CTextMsg(msgID ?: "", sender, text))
            }

            override fun onRecvC2CCustomMessage(
                msgID: String?,
                sender: V2TIMUserInfo?,
                customData: ByteArray?
            ) {
                super.onRecvC2CCustomMessage(msgID, sender, customData)
                // String(ByteArray) decodes with UTF-8; a null payload becomes an empty array and
                // so an empty string.
                gotCall().notifyImMsg(
                    ReceiveC2CCustomMsg(
                        msgID ?: "", sender, String(customData ?: byteArrayOf())
                    )
                )
            }

            override fun onRecvGroupTextMessage(
                msgID: String?, groupID: String?,
                sender: V2TIMGroupMemberInfo?, text: String?
            ) {
                gotCall().notifyImMsg(
                    ReceiveGroupTextMsg(
                        msgID ?: "", groupID ?: "", sender, text ?: ""
                    )
                )
            }

            override fun onRecvGroupCustomMessage(
                msgID: String?, groupID: String?,
                sender: V2TIMGroupMemberInfo?, customData: ByteArray?
            ) {
                gotCall().notifyImMsg(
                    ReceiveGroupCustomMsg(
                        msgID ?: "", groupID ?: "",
                        sender, String(customData ?: byteArrayOf())
                    )
                )
            }
        }.also { simpleMsgListener = it })
    }

    /**
     * True only when both init and a successful login have happened; getUserId relies on it.
     */
    fun isAlready() = isInit && isLogin

    fun createMsg(): SendMsg {
        return SendMsg.newInstance()
    }

    /**
     * Shortcut to the shared ImGotCall used by the message listeners.
     */
    fun gotCall(): ImGotCall {
        return ImGotCall.getInstance()
    }

    companion object {
        private const val TAG = "GameImHandler"
        private var instance: GameImHandler? = null

        /**
         * Creates the instance on the first call and returns that same one afterwards.
         */
        fun getInstance(): GameImHandler {
            return instance ?: GameImHandler().also {
                instance = it
            }
        }
    }
}
