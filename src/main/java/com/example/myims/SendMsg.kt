/*
 * Sends one-to-one IM messages through the V2TIM SDK and passes the outcome to a SendMsgCallback.
 * Every public send method first checks GameImHandler.getInstance().isAlready(). When that is
 * false, it returns an empty string and sends nothing; otherwise it returns the string from the
 * SDK send call. The two simple methods use V2TIMManager's direct C2C calls, which report success
 * and error and log errors. The others build a V2TIMMessage and hand it to onSendMsg, which also
 * reports progress.
 */
package com.example.myims

import android.util.Log
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo
import com.tencent.imsdk.v2.V2TIMSendCallback
import com.tencent.imsdk.v2.V2TIMValueCallback
import org.json.JSONObject

/**
 * The constructor is private, so outside code gets instances through newInstance.
 */
class SendMsg private constructor() {

    companion object {

        const val TAG = "SendMsg"

        fun newInstance(): SendMsg {
            return SendMsg()
        }
    }

    /**
     * Sends the bytes of msg as a custom message straight to receiverUserID. The callback gets
     * success or error but never onProgress.
     */
    fun sendSimpleCustom(msg: String, receiverUserID: String, callback: SendMsgCallback): String {
        return if (GameImHandler.getInstance().isAlready()) {
            V2TIMManager.getInstance().sendC2CCustomMessage(msg.toByteArray(), receiverUserID, object : V2TIMValueCallback<V2TIMMessage> {
                override fun onSuccess(msg: V2TIMMessage?) {
                    callback.onSuccess(msg)
                }

                override fun onError(code: Int, desc: String?) {
                    // The caller's callback runs first, then code and desc are logged together as
                    // one JSON object under TAG.
                    callback.onError(code, desc)
                    JSONObject().put("code", code)
                            .put("desc", desc)
                            .run { Log.d(TAG, "SendMsgSimpleCallback onError: code $this") }
                }
            })
        } else ""
    }

    /**
     * 发送自定义消息
     */
    fun sendCustom(msg: String, receiverUserID: String, callback: SendMsgCallback): String {
        return if (GameImHandler.getInstance().isAlready()){
            // Same UTF-8 payload as sendSimpleCustom, but goes through onSendMsg so progress is
            // reported.
            val v2TIMMessage = V2TIMManager.getMessageManager().createCustomMessage(msg.toByteArray())
            onSendMsg(v2TIMMessage, receiverUserID, callback = callback)
        }else ""

    }

    /**
     * 文本传输
     */
    fun sendText(msg: String, receiverUserID: String, callback: SendMsgCallback): String {
        // Builds a text message and sends it through onSendMsg, so unlike sendSimpleText the
        // callback also receives onProgress.
        return if (GameImHandler.getInstance().isAlready()){
            val v2TIMMessage = V2TIMManager.getMessageManager().createTextMessage(msg)
            onSendMsg(v2TIMMessage, receiverUserID, callback = callback)
        }else ""

    }

    /**
     * 发送文本包含简单的回调
     */
    fun sendSimpleText(msg: String, receiverUserID: String, callback: SendMsgCallback): String {
        return if (GameImHandler.getInstance().isAlready()){
            V2TIMManager.getInstance().sendC2CTextMessage(msg, receiverUserID, object : V2TIMValueCallback<V2TIMMessage> {
                override fun onSuccess(msg: V2TIMMessage?) {
                    callback.onSuccess(msg)
                }

                override fun onError(code: Int, desc: String?) {
                    callback.onError(code, desc)
                    JSONObject().put("code", code)
                            .put("desc", desc)
                            .run { Log.d(TAG, "SendMsgSimpleCallback onError: code $this") }
                }
            })
        }  else ""

    }

    /**
     * 图片传输
     */
    fun sendImage(imagePath: String, receiverUserID: String, callback: SendMsgCallback): String {
        return if (GameImHandler.getInstance().isAlready()) {
            // The image is read from imagePath, a local file path. Like the other send methods,
            // this returns "" without sending when not ready.
            val v2TIMMessage = V2TIMManager.getMessageManager().createImageMessage(imagePath)
            onSendMsg(v2TIMMessage, receiverUserID, callback = callback)
        }else ""

    }

    /**
     * 视频传输
     */
    fun sendVideo(videoPath: String, videoType: String, duration: Int, thumbnails: String,receiverUserID:String, callback: SendMsgCallback): String {
        // All four media arguments go unchanged into createVideoMessage, then the message takes
        // the same onSendMsg path as the other built messages.
        return if (GameImHandler.getInstance().isAlready()) {
            val v2TIMMessage = V2TIMManager.getMessageManager().createVideoMessage(videoPath, videoType, duration, thumbnails)
            onSendMsg(v2TIMMessage,receiverUserID,  callback = callback)
        }else ""
    }

    /**
     * 发送消息接口封装
     */
    private fun onSendMsg(msg: V2TIMMessage,
                          receiver: String? = null, groupID: String? = null,
                          priority: Int = V2TIMMessage.V2TIM_PRIORITY_NORMAL,
                          onlineUserOnly: Boolean = false,
                          offlinePushInfo: V2TIMOfflinePushInfo? = null, callback: SendMsgCallback): String {
        // Every caller here passes only a receiver and a callback. So groupID stays null and the
        // message goes to that user at normal priority, with onlineUserOnly false and no offline
        // push info. Read receipts are switched off on each message before it is sent.
        msg.setNeedReadReceipt(false)
        // Returns the string from sendMessage, and the adapter forwards progress, success and
        // error one to one to the caller's callback.
        return V2TIMManager.getMessageManager().sendMessage(msg, receiver, groupID, priority, onlineUserOnly, offlinePushInfo, object : V2TIMSendCallback<V2TIMMessage> {
            override fun onProgress(progress: Int) {
                callback.onProgress(progress)
            }

            override fun onSuccess(msg: V2TIMMessage?) {
                callback.onSuccess(msg)
            }
            override fun onError(code: Int, desc: String?) {
                callback.onError(code, desc)
            }
        })
    }

}
