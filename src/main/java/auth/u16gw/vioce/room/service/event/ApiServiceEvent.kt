/*
 * Holds the current voice room's detail, id and join state, and wraps each room API call made
 * through ApiHelper. Setters replace the cached VoiceRoomDetail with an altered copy and broadcast
 * it to the service as apiDataOk. requireRoomDetail reuses or fetches the detail and then asks the
 * service to operateRoom, which opens the room first for an owner when it is not open, otherwise
 * joins, with retry lambdas attached to join errors. Most failed calls also dispatch a toast, and
 * failed mic or admin actions sent with "1" are queued on the service's recover event.
 * roomDetailId must set the id before calls that send roomId.
 */
package auth.u16gw.vioce.room.service.event

import android.util.Log

import auth.u16gw.com.R
import auth.u16gw.com.base.bean.UserInfoHolder
import auth.u16gw.vioce.room.agora_sdk.IRtcGamEngineEvent
import auth.u16gw.vioce.room.agora_sdk.VoiceRoomDetail
import auth.u16gw.vioce.room.helper.Heartbeat
import auth.u16gw.vioce.room.helper.HeartbeatExtraQuery
import auth.u16gw.vioce.room.helper.RoomState
import auth.u16gw.vioce.room.rooms.panels.ChatRoomEntityWrapper
import auth.u16gw.vioce.room.rooms.panels.CurrentMicStatus
import auth.u16gw.vioce.room.rooms.panels.MicEntity
import auth.u16gw.vioce.room.rooms.panels.VoiceUserinfo
import auth.u16gw.vioce.room.rooms.panels.VoiceUserinfoRes
import auth.u16gw.vioce.room.service.VoiceRoomForegroundService
import auth.u16gw.vioce.room.service.event.model.ApiHelper
import auth.u16gw.vioce.room.service.event.model.VoiceRoomDataEvent

import com.blankj.utilcode.util.Utils

/**
 * api事件管理
 */
class ApiServiceEvent : ServiceEvent by ServiceEventImpl() {

    val roomDetail: VoiceRoomDetail?
        get() = mDetail

    /**
     * Cached room detail; null before the first successful fetch and after leaveRoom or resetRoom.
     */
    private var mDetail: VoiceRoomDetail? = null

    /**
     * Id sent by most requests built here; empty until roomDetailId sets it, and blanked again by
     * leaveRoom's callback.
     */
    private var roomId = ""

    val currentRoomId: String
        get() {
            return this.roomId
        }

    /**
     * Set once the server accepts a join, so operateRoom can call success directly without another
     * request.
     */
    private var isInRoom = false

    /**
     * Like the setters below, this reassigns mDetail to a copy and dispatches even when mDetail is
     * null, so listeners can receive apiDataOk(null).
     */
    fun setHeartbeat(heartbeat: Heartbeat?) {
        mDetail = mDetail?.copy(mHeartbeat = heartbeat)
        service?.dispatchEvent(VoiceRoomDataEvent.apiDataOk(mDetail))
    }

    fun setMute(isMute: Boolean) {
        mDetail = mDetail?.onCopyMute(isMute)
        service?.dispatchEvent(VoiceRoomDataEvent.apiDataOk(mDetail))
    }

    fun update(detail: VoiceRoomDetail?) {
        detail ?: return
        // Stores a copy rather than the caller's instance; a null detail is ignored and nothing is
        // dispatched.
        mDetail = detail.copy()
        service?.dispatchEvent(VoiceRoomDataEvent.apiDataOk(mDetail))
    }

    fun toBeAdmin() {
        mDetail = mDetail?.copy(role = "admin")
        service?.dispatchEvent(VoiceRoomDataEvent.apiDataOk(mDetail))
    }

    fun toBeMember() {
        mDetail = mDetail?.copy(role = "member")
        service?.dispatchEvent(VoiceRoomDataEvent.apiDataOk(mDetail))
    }

    fun leaveRoom() {
        // roomAction invokes this callback on success and on failure alike, so local state is
        // cleared even when the server rejects the quit; the id is passed explicitly because the
        // callback blanks this.roomId.
        quitRoom(roomId) { _, _, _ ->
            roomId = ""
            mDetail = null
            isInRoom = false
        }
    }

    /**
     * Chooses open-then-join, a waiting message, or a plain join, in that order of checks.
     */
    fun operateRoom(success: () -> Unit) {
        if (isInRoom) {
            success()
            return
        }
        when {
            // 点击开启语音房, 特殊请求处理
            mDetail?.isOw() == true && mDetail?.isNotOpen() == true -> {
                openRoom { isSuccess, _, errorTips ->
                    // 语音房开启成功 请求加入
                    if (isSuccess) {
                        // Marks the cached detail opened locally, so a later operateRoom takes the
                        // plain join branch instead of opening again.
                        mDetail = mDetail?.copy(status = VoiceRoomDetail.ROOM_OPENED)
                        onJoinRoom {
                            success()
                        }
                    } else {
                        // The error event carries a retry that runs service.operateRoom from the
                        // start.
                        service?.dispatchEvent(VoiceRoomDataEvent.roomJoinError(errorTips) {
                            // 重新请求加入
                            service?.operateRoom()
                        })
                    }
                }
            }

            // 未开启
            mDetail?.isNotOpen() == true -> {
                // A non-owner cannot open the room, so only a waiting message is dispatched and no
                // request is made.
                val waitingText = Utils.getApp()
                    .getString(R.string.vr_ow_waiting_open_room)
                service?.dispatchEvent(VoiceRoomDataEvent.roomJoinError(waitingText))
            }

            else -> {
                onJoinRoom {
                    success()
                }
            }
        }
    }

    /**
     * Unlike leaveRoom, keeps roomId and sends no quit request.
     */
    fun resetRoom() {
        this.isInRoom = false
        this.mDetail = null
    }

    private fun onJoinRoom(success: () -> Unit) {
        // 请求加入语音房
        joinRoom { isSuccess, _, errorTips ->
            if (isSuccess) {
                isInRoom = true
                // Re-arms joinSuccess so the entry after this join gets reported.
                notifyUserEnter = true
                success()
            } else {
                service?.dispatchEvent(VoiceRoomDataEvent.roomJoinError(errorTips) {
                    // 重新请求加入
                    service?.operateRoom()
                })
            }
        }
    }

    /**
     * open and join act on this.roomId; quit takes an explicit id.
     */
    fun openRoom(callBack: (Boolean, String, String) -> Unit) {
        roomAction("open", callBack = callBack)
    }

    fun joinRoom(callBack: (Boolean, String, String) -> Unit) {
        roomAction("join", callBack = callBack)
    }

    fun quitRoom(roomId: String, callBack: ((Boolean, String, String) -> Unit)? = null) {
        roomAction("quit", roomId, callBack)
    }

    fun roomDetailId(roomId: String) {
        this.roomId = roomId
    }

    /**
     * With a cached detail and a service present, it refreshes the notification, redispatches and
     * goes to operateRoom without a request; otherwise it fetches the detail from the server.
     */
    fun requireRoomDetail() {
        if (mDetail != null) {
            // updateNotification
            NotificationEvent.updateRoomInfo(Utils.getApp(), mDetail?.channelName ?: "")
            service?.dispatchEvent(VoiceRoomDataEvent.apiDataOk(mDetail))
            // 没有服务时继续请求房间详情
            service?.let {
                it.operateRoom()
                return
            }
        }
        roomDetail { isSuccess, detail, errorTips ->
            if (isSuccess) {
                // A successful response with a null detail clears the cache but dispatches nothing
                // and does not operate the room.
                this.mDetail = detail
                if (detail != null) {
                    // updateNotification
                    NotificationEvent.updateRoomInfo(Utils.getApp(), mDetail?.channelName ?: "")
                    service?.dispatchEvent(VoiceRoomDataEvent.apiDataOk(detail))
                    service?.operateRoom()
                }
            } else {
                Log.d(TAG, "requireRoomDetail: 11")
                // The retry re-runs requireRoomDetail; with no service the elvis branch only logs.
                service?.dispatchEvent(
                    VoiceRoomDataEvent.roomJoinError(errorTips) { requireRoomDetail() }
                ) ?: Log.d(TAG, "requireRoomDetail: getService is null")
            }
        }
    }

    /**
     * Starts true, so a joinSuccess before any onJoinRoom reports as well.
     */
    private var notifyUserEnter = true
    fun joinSuccess() {
        // Only the first call after each join the server accepts reports it; onJoinRoom sets the
        // flag back, so a rejoin after resetRoom or leaveRoom is reported too.
        if (!notifyUserEnter) return
        notifyUserEnter = false
        Log.d(TAG, "joinSuccess: ")
        ApiHelper().joinSuccess(roomId = roomId)
    }


    private fun roomDetail(callBack: (Boolean, VoiceRoomDetail?, String) -> Unit) {
        ApiHelper().roomDetail(roomId = roomId) { isSuccess, detail, errorTips ->
            callBack(isSuccess, detail, errorTips)
        }
    }

    private fun roomAction(
        operate: String,
        roomId: String? = null,
        callBack: ((Boolean, String, String) -> Unit)? = null
    ) {
        // An explicit roomId wins over this.roomId; on success the hint passed on is always empty,
        // on failure the hint is also shown as a toast.
        ApiHelper().roomAction(operate = operate, roomId = roomId ?: this.roomId) { isSuccess, msg, hint ->
            if (isSuccess) {
                callBack?.invoke(true, msg, "")
            } else {
                callBack?.invoke(false, msg, hint)
                service?.dispatchEvent(VoiceRoomDataEvent.VoiceRoomToast(hint))
            }
        }
    }

    fun syncRoomState(lastHeartBeat: Long?, callBack: (RoomState?) -> Unit) {
        // Returns without calling back when no detail is cached.
        mDetail ?: return
        // room_id comes from the cached detail rather than this.roomId; uid falls back to empty
        // when nobody is logged in.
        val req = mutableMapOf<String, Any>(
            "room_id" to (mDetail?.roomId ?: ""),
            "uid" to (UserInfoHolder.getInstance().getLogInUser()?.userid ?: "")
        )
        // last_heartbeat is sent only when a previous value is given.
        lastHeartBeat?.apply {
            req["last_heartbeat"] = this
        }
        ApiHelper().syncRoomState(req) { state ->
            callBack(state)
        }
    }

    fun heartbeat(callBack: (Boolean, Heartbeat?) -> Unit) {
        // Returns without calling back when no detail is cached.
        mDetail ?: return
        val micStatus = service?.mMicStatus?.micStatus
        // Non-members report "1" or "0" from the engine's host flag; members instead report the
        // service's mic status string, or empty when none is known.
        var isOnHost = if (IRtcGamEngineEvent.instance.isOnHost()) "1" else "0"
        // 成员上报当前麦位状态
        if (mDetail?.isMember() == true) {
            isOnHost = micStatus?.micStatus ?: ""
        }
        ApiHelper().heartbeat(
            roomId = roomId,
            micStatus = isOnHost
        ) { isSuccess, heartbeat ->
            callBack(isSuccess, heartbeat)
        }
    }


    /**
     * 加载历史渲染的消息
     */
    fun loadHistoryMsg(callBack: (Boolean, ChatRoomEntityWrapper?, String) -> Unit) {
        ApiHelper().loadHistoryMsg(roomId) { isSuccess, wrapper, hint ->
            if (isSuccess) {
                callBack(true, wrapper, "")
            } else {
                // Failure passes a null wrapper with the hint and shows no toast here.
                callBack(false, null, hint)
            }
        }
    }

    fun roomOnlineUsers(type: String, callBack: (Boolean, List<MicEntity>, String) -> Unit) {
        ApiHelper().roomOnlineUsers(roomId, type) { isSuccess, users, msg ->
            if (isSuccess) {
                callBack(true, users, "")
            } else {
                // Failure yields an empty list rather than null.
                callBack(false, listOf(), msg)
            }
        }
    }

    /**
     * 管理员行为操作
     */
    fun adminAction(
        operate: String,
        targetUid: String,
        operatorUid: String = "",
        chatId: String = "",
        isSuccess: String = "",
        callBack: (Boolean, VoiceUserinfoRes?) -> Unit
    ) {
        // Optional fields go in only when non-empty; e.g. operate "mic" with isSuccess "" still
        // sends is_success "0" via isSuccessParam, while any other operate with empty isSuccess
        // omits it.
        val map = mutableMapOf<String, String>()
        map["operate"] = operate
        map["room_id"] = roomId
        map["target_uid"] = targetUid
        val isSuccessValue = isSuccessParam(operate, isSuccess)
        if (isSuccessValue.isNotEmpty()) {
            map["is_success"] = isSuccessValue
        }
        if (chatId.isNotEmpty()) {
            map["chat_id"] = chatId
        }
        if (operatorUid.isNotEmpty()) {
            map["operatorUid"] = operatorUid
        }
        ApiHelper().adminAction(map) { result, res, hint ->
            if (result) {
                callBack(true, res)
            } else {
                callBack(false, null)
                service?.dispatchEvent(VoiceRoomDataEvent.VoiceRoomToast(hint))
                // Checks the caller's raw isSuccess, not the derived value, so only failed
                // requests explicitly sent with "1" are queued under "/adminAction" with the same
                // map.
                if ("1" == isSuccess) {
                    // 加入重连队列
                    service?.mRecoverEvent?.addExtraQuery(
                        HeartbeatExtraQuery("/adminAction", map)
                    )
                }
            }
        }
    }

    /**
     * A caller value wins; otherwise "0" for mic and down_mic, and empty, meaning the field is
     * omitted, for anything else.
     */
    private fun isSuccessParam(operate: String, isSuccess: String): String {
        if (isSuccess.isNotEmpty()) {
            return isSuccess
        }
        return when (operate) {
            "mic", "down_mic" -> {
                "0"
            }
            else -> ""
        }
    }

    fun voiceUserinfo(
        targetUid: String,
        type: String,
        chatId: String = "",
        callBack: (Boolean, VoiceUserinfo?, String) -> Unit
    ) {
        val map = mutableMapOf<String, String>()
        map["room_id"] = roomId
        map["target_uid"] = targetUid
        map["type"] = type
        if (chatId.isNotEmpty()) {
            map["chat_id"] = chatId
        }
        ApiHelper().voiceUserinfo(map) { isSuccess, userinfo, hint ->
            if (isSuccess) {
                callBack(true, userinfo, "")
            } else {
                // Failure both returns the hint and shows it as a toast.
                callBack(false, null, hint)
                service?.dispatchEvent(VoiceRoomDataEvent.VoiceRoomToast(hint))
            }
        }
    }

    /**
     * 主动发送，公屏消息
     */
    fun onChatSend(msg: String, callBack: (Boolean, String) -> Unit) {
        // Role comes from the cached detail and is empty when none is cached.
        ApiHelper().onChatSend(
            roomId = roomId, role = mDetail?.role ?: "", msg = msg
        ) { isSuccess, hint ->
            if (isSuccess) {
                callBack(true, "")
            } else {
                // The callback gets an empty string on failure; the hint reaches the user only
                // through the toast.
                callBack(false, "")
                service?.dispatchEvent(VoiceRoomDataEvent.VoiceRoomToast(hint))
            }
        }
    }

    // 麦位行为操作
    fun actionMic(
        operate: String, isSuccess: String = "0",
        callBack: (Boolean, CurrentMicStatus?, String) -> Unit
    ) {
        // 成功后再本地更新麦位状态
        val req = mutableMapOf("operate" to operate, "is_success" to isSuccess, "room_id" to roomId)
        ApiHelper().actionMic(req) { result, status, str ->
            if (result) {
                // Writes the requested isSuccess onto the returned status so callers can tell
                // whether the response followed a "0" or a "1" request.
                status?.isSuccess = isSuccess
                callBack(true, status, "")
            } else {
                callBack(false, null, str)
                service?.dispatchEvent(VoiceRoomDataEvent.VoiceRoomToast(str))
                // Failed "1" requests are queued under "/micAction" with the same req map for
                // resending.
                if ("1" == isSuccess) {
                    // 加入重连队列
                    service?.mRecoverEvent?.addExtraQuery(
                        HeartbeatExtraQuery("/micAction", req)
                    )
                }
            }
        }
    }

    /**
     * Writes to logcat and also sends the message through ApiHelper.logInfo.
     */
    fun logInfo(msg: String) {
        Log.i(TAG, msg)
        ApiHelper().logInfo(msg)
    }

    companion object {
        private const val TAG = "ApiServiceEvent"
    }
}
