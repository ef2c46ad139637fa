/*
 * Wraps the voice-room server endpoints as methods that each build one POST request through
 * RestClient. Each method names a response type for DataConvert, adds its form parameters,
 * attaches handlers and then calls build().post(). Most methods report back through a callback of
 * the form (ok, data, message): server errors pass the server's message, and network failures pass
 * a localized network-error string. joinSuccess and logInfo send without any handlers.
 * syncRoomState attaches only a success handler. The class holds no state of its own apart from
 * the logging tag.
 */
package auth.u16gw.vioce.room.service.event.model

import android.util.Log
import auth.u16gw.com.R
import auth.u16gw.com.base.bean.UserInfoHolder
import auth.u16gw.com.base.net_work.RestClient
import auth.u16gw.com.base.net_work.bean.DataConvert
import auth.u16gw.vioce.room.agora_sdk.VoiceRoomDetail
import auth.u16gw.vioce.room.helper.Heartbeat
import auth.u16gw.vioce.room.helper.RoomState
import auth.u16gw.vioce.room.rooms.panels.ChatRoomEntityWrapper
import auth.u16gw.vioce.room.rooms.panels.CurrentMicStatus
import auth.u16gw.vioce.room.rooms.panels.MicEntity
import auth.u16gw.vioce.room.rooms.panels.MicEntityWrapper
import auth.u16gw.vioce.room.rooms.panels.VoiceUserinfo
import auth.u16gw.vioce.room.rooms.panels.VoiceUserinfoRes
import com.blankj.utilcode.util.Utils

/**
 * Stateless, so a caller can create an instance wherever it needs one and call any method in any
 * order.
 */
class ApiHelper {

    /**
     * 获取房间详情信息
     */
    fun roomDetail(roomId: String, callBack: (Boolean, VoiceRoomDetail?, String) -> Unit) {
        // The numeric error code is dropped, so callers can tell failures apart only by the
        // message text.
        RestClient
            .builder(DataConvert(VoiceRoomDetail::class.java))
            .url("/roomDetail")
            .params("room_id", roomId)
            .success { response: VoiceRoomDetail? ->
                callBack(true, response, "")
            }
            .error{ code: Int, msg: String ->
                callBack(false, null, msg)
            }
            .failure {
                // Uses the application context from Utils rather than an Activity, so the message
                // can be built even after a screen has closed.
                callBack(false, null, Utils.getApp().getString(
                    R.string.voice_room_network_error))
            }
            .build()
            .post()
    }



    /**
     * 执行房间操作
     */
    fun roomAction(operate: String, roomId: String, callBack: ((Boolean, String, String) -> Unit)? = null) {
        // The callback is optional and defaults to null, so a caller can send an operation without
        // waiting for the result.
        RestClient
            .builder(DataConvert(String::class.java))
            .url("/roomAction")
            .params("operate", operate)
            .params("room_id", roomId)
            .successJsonRaw { response ->
                Log.d(TAG, "onSuccess: $response")
                // A null raw body becomes an empty string, so a successful callback never receives
                // null.
                callBack?.invoke(true, response ?: "", "")
            }
            .error{ code: Int, msg: String ->
                callBack?.invoke(false, "", msg)
            }
            .failure {
                // Every invoke uses ?., so with no callback the result is simply dropped.
                callBack?.invoke(false, "", Utils.getApp().getString(
                    R.string.voice_room_network_error))
            }
            .build()
            .post()
    }

    /**
     * 同步服务器房间状态
     */
    fun syncRoomState(map: Map<String, Any?>, callBack: (RoomState?) -> Unit) {
        // The caller's map is sent as the request parameters. The callback is attached only to
        // success, so this method never calls it on an error or failure.
        RestClient
            .builder(DataConvert(RoomState::class.java))
            .url("/syncRoomState")
            .success { response ->
                callBack(response)
            }
            .params(map)
            .build()
            .post()
    }

    /**
     * 进入房间成功后上报
     */
    fun joinSuccess(roomId: String) {
        Log.d(TAG, "joinSuccess: ")
        // A one-way report: no handlers are attached, so the caller never learns whether it
        // arrived.
        RestClient
            .builder(DataConvert(String::class.java))
            .url("/joinSuccess")
            .params("room_id", roomId)
            .build()
            .post()
    }

    /**
     * 房间心跳
     * @param micStatus 当前麦位状态
     */
    fun heartbeat(roomId: String, micStatus: String, callBack: (Boolean, Heartbeat?) -> Unit) {
        // An empty roomId returns without calling callBack, so a caller waiting on the result gets
        // no reply at all.
        if (roomId.isEmpty()) {
            return
        }

        // uid falls back to "" when no user is logged in. timestamp is the wall-clock time in
        // milliseconds at the moment the request is built.
        RestClient.builder(DataConvert(Heartbeat::class.java))
            .url("/heartbeat")
            .success { response: Heartbeat? ->
                callBack(true, response)
            }
            .error { code: Int, msg: String ->
                callBack(false, null)
            }
            .failure {
                // Errors and failures both report (false, null) with no message, so the two cases
                // look the same to the caller.
                callBack(false, null)
            }
            .params("room_id", roomId)
            .params("uid", UserInfoHolder.getInstance().getLogInUser()?.userid ?: "")
            .params("mic_status", micStatus)
            .params("timestamp", System.currentTimeMillis())
            .build()
            .post()
    }

    /**
     * 加载历史消息
     */
    fun loadHistoryMsg(roomId: String, callBack: (Boolean, ChatRoomEntityWrapper?, String) -> Unit) {
        // limit is Int.MAX_VALUE, which asks the server for the whole history in one response. A
        // raw handler and a parsed handler are both attached, and only the parsed one reaches
        // callBack.
        RestClient.builder(DataConvert(ChatRoomEntityWrapper::class.java))
            .url("/getChatHistorys")
            .params("room_id", roomId)
            .params("limit", Int.MAX_VALUE)
            .successJsonRaw{
                Log.d("loadHistoryMsg", "onSuccess: ${it?.reversed()}")
            }
            .success { response: ChatRoomEntityWrapper? ->
                callBack(true, response, "")
            }
            .error { code: Int, msg: String ->
                callBack(false, null, msg)
            }
            .failure {
                callBack(false, null, Utils.getApp().getString(
                    R.string.voice_room_network_error))
            }
            .build()
            .post()
    }

    /**
     * 获取房间在线人员列表
     * @param type 用户状态类型
     */
    fun roomOnlineUsers(roomId: String, type: String, callBack: (Boolean, List<MicEntity>, String) -> Unit) {
        // An empty roomId returns early and callBack is never called.
        if (roomId.isEmpty()) {
            return
        }
        // The response is parsed as MicEntityWrapper, and only its users list is passed on. A null
        // response or a null list becomes emptyList(), so callers always get a non-null list.
        RestClient.builder(DataConvert(MicEntityWrapper::class.java))
            .url("/roomOnlineUsers")
            .params("room_id", roomId)
            .params("user_status", type)
            .success { response ->
                callBack(true, response?.users ?: emptyList(), "")
            }
            .error { code: Int, msg: String ->
                callBack(false, emptyList(), msg)
            }
            .failure {
                callBack(false, emptyList(), Utils.getApp().getString(
                    R.string.voice_room_network_error))
            }
            .build()
            .post()
    }

    /**
     * 房间管理操作
     */
    fun adminAction(map: Map<String, Any?>, callBack: (Boolean, VoiceUserinfoRes?, String) -> Unit) {
        // The caller builds the whole parameter map, including the operation to perform. This
        // method only forwards it.
        RestClient.builder(DataConvert(VoiceUserinfoRes::class.java))
            .url("/adminAction")
            .params(map)
            .success { response: VoiceUserinfoRes? ->
                callBack(true, response, "")
            }
            .error { code: Int, msg: String ->
                callBack(false, null, msg)
            }
            .failure {
                callBack(false, null, Utils.getApp().getString(
                    R.string.voice_room_network_error))
            }
            .build()
            .post()
    }

    /**
     * 获取用户信息
     */
    fun voiceUserinfo(map: Map<String, Any?>, callBack: (Boolean, VoiceUserinfo?, String) -> Unit) {
        // Same request and callback shape as adminAction, but the response is parsed as
        // VoiceUserinfo.
        RestClient.builder(DataConvert(VoiceUserinfo::class.java))
            .url("/voiceuserinfo")
            .params(map)
            .success { response: VoiceUserinfo? ->
                callBack(true, response, "")
            }
            .error { code: Int, msg: String ->
                callBack(false, null, msg)
            }
            .failure {
                callBack(false, null, Utils.getApp().getString(
                    R.string.voice_room_network_error))
            }
            .build()
            .post()
    }

    /**
     * 发送聊天消息
     */
    fun onChatSend(roomId: String, role: String, msg: String, callBack: (Boolean, String) -> Unit) {
        // An empty roomId drops the message without calling callBack.
        if (roomId.isEmpty()) {
            return
        }

        // The raw response string is handed back as is. On failure, the second callback argument
        // holds the error text instead.
        RestClient.builder(DataConvert(String::class.java))
            .url("/sendChat")
            .params("content", msg)
            .params("role", role)
            .params("room_id", roomId)
            .successJsonRaw { response: String? ->
                callBack(true, response ?: "")
            }
            .error { code: Int, errorMsg: String ->
                callBack(false, errorMsg)
            }
            .failure {
                callBack(false, Utils.getApp().getString(
                    R.string.voice_room_network_error))
            }
            .build()
            .post()
    }

    /**
     * 管理麦位类操作
     */
    fun actionMic(map: Map<String, Any?>, callBack: (Boolean, CurrentMicStatus?, String) -> Unit) {
        // Parameters come entirely from the caller's map. A success returns the parsed
        // CurrentMicStatus.
        RestClient.builder(DataConvert(CurrentMicStatus::class.java))
            .url("/micAction")
            .params(map)
            .success { response: CurrentMicStatus? ->
                callBack(true, response, "")
            }
            .error { code: Int, msg: String ->
                callBack(false, null, msg)
            }
            .failure {
                // Unlike the other methods, a network failure here passes an empty message, so
                // callers must supply their own text.
                callBack(false, null, "")
            }
            .build()
            .post()
    }

    /**
     * 日志上报
     */
    fun logInfo(msg: String) {
        // The message is written to logcat first and then sent to the server as the data
        // parameter, with no handlers attached.
        Log.i(TAG, msg)
        RestClient
            .builder(DataConvert(String::class.java))
            .url("/jtlog")
            .params("data", msg)
            .build()
            .post()
    }


    companion object {
        /**
         * Tag used for the logcat calls in this class.
         */
        private const val TAG = "ApiHelper"
    }
}
