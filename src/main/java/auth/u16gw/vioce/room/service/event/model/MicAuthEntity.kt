/*
 * Handles the voice-room mic messages of type mic, down_mic and cancel_micorder. For a start
 * message aimed at the logged-in user, it first switches the RTC role, then reports the action to
 * the server through adminAction, and if the server refuses an up-mic it switches the role back.
 * For a finished message, or any cancel_micorder not flagged as a start, it parses the seat lists
 * from the payload and emits list events through call. The user the message names also gets a
 * mic-icon status event. The service object, with its API and RTC parts, comes through the
 * ServiceEvent delegate inherited from MicPrimaryEntity.
 */
package auth.u16gw.vioce.room.service.event.model

import android.util.Log
import auth.u16gw.vioce.room.rooms.panels.ChatRoomEntity
import auth.u16gw.vioce.room.rooms.panels.CurrentMicStatus
import auth.u16gw.vioce.room.service.event.NotificationEvent
import auth.u16gw.vioce.room.service.event.ServiceEvent
import auth.u16gw.vioce.room.service.event.service
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.JsonObject
import com.tencent.imsdk.v2.V2TIMMessage

class MicAuthEntity(provider: ServiceEvent) : MicPrimaryEntity(provider) {
    companion object {
        const val TAG: String = "MicAuthEntity"
    }

    /**
     * Replaces the parent's list, so this handler takes only these three types and not up, micDown
     * or micApply.
     */
    override fun onType(): List<String> {
        return arrayListOf<String>().also {
            it.add("down_mic")
            it.add("cancel_micorder")
            it.add("mic")

        }
    }

    override fun excCmd(json: String, call: (ServiceEventModels) -> Unit) {
        val currentUid = currentUid()
        val cmdMsg = parseCmdMsg(json)
        // The payload sits two levels down, at data.data; getJsonObj and the asJsonObject calls
        // throw rather than return null if either level is missing or is not an object.
        val dataObj: JsonObject = getJsonObj(json)["data"].asJsonObject["data"].asJsonObject
        Log.d("excCmd", "excCmd: ${GsonUtils.toJson(dataObj)}")
        when {
            // Checked before the finish branch, so a message flagged as a start never reaches
            // onMicActionOver.
            cmdMsg?.isMicActionStart() ?: false -> {
                // Only the client whose user is named by uid acts on a start message; every other
                // client does nothing here. A null uid becomes "" before the compare.
                if ((cmdMsg?.uid ?: "").toString() == currentUid) {
                    // The order matters: the RTC role is switched first, and the server is told
                    // only if that switch succeeded. A failed switch shows msg as a toast, and the
                    // server is never called.
                    handAgoraMic(json) { isSuccess, msg ->
                        if (isSuccess) {
                            notifyServer(json) {
                                handleNotifyServerRes(json, it)
                            }
                        } else {
                            Log.d(TAG, "excCmd: 声网 上下麦 操作 失败")
                            service?.dispatchEvent(VoiceRoomDataEvent.VoiceRoomToast(msg))
                        }
                    }

                }
            }
            // A cancel_micorder arrives here even without the finished flag, as long as it was not
            // caught as a start above.
            cmdMsg?.isMicActionOver() == true || cmdMsg?.mType == "cancel_micorder" -> {
                //上下麦 发完状态
                onMicActionOver(json, call)
            }
        }
    }

    /**
     * isSuccess is the server's answer. On failure only "mic" is rolled back.
     */
    private fun handleNotifyServerRes(json: String, isSuccess: Boolean) {
        // On success, only an up-mic by the current user changes local state, by resetting the
        // mute; down_mic and cancel_micorder need nothing more.
        if (isSuccess) {
            val currentUid = currentUid()
            val cmdMsg = parseCmdMsg(json)
            if ((cmdMsg?.uid ?: "").toString() == currentUid) {
                when (cmdMsg?.mType) {
                    "mic" -> {
                        NotificationEvent.resetMute(Utils.getApp())
                    }
                    "down_mic" -> {
                    }
                    "cancel_micorder" -> {

                    }
                }
            }
        } else {
            // The rollback result is ignored here. A failed rollback still shows its toast from
            // inside handAgoraServerErrorMic.
            handAgoraServerErrorMic(json) {

            }
        }
    }

    private fun handAgoraServerErrorMic(json: String, call: (Boolean) -> Unit) {
        val currentUid = currentUid()
        val cmdMsg = parseCmdMsg(json)
        if ((cmdMsg?.uid ?: "").toString() == currentUid) {
            when (cmdMsg?.mType) {
                "down_mic" -> {
                }
                "cancel_micorder" -> {

                }
                "mic" -> {
                    // Undoes the switchRole(true) made in handAgoraMic by switching the role off
                    // again.
                    service?.mRTCServiceEvent?.switchRole(false) { isSuccess, msg ->
                        call(isSuccess)
                        if (!isSuccess) {
                            service?.dispatchEvent(VoiceRoomDataEvent.VoiceRoomToast(msg))
                        }

                    }
                }
            }
        }
    }

    private fun notifyServer(json: String, call: (Boolean) -> Unit) {
        val currentUid = currentUid()
        val cmdMsg = parseCmdMsg(json)
        if ((cmdMsg?.uid ?: "").toString() == currentUid) {
            // If the API service is absent, the method returns without calling call, so
            // handleNotifyServerRes never runs and no rollback happens.
            val mApiServiceEvent = service?.mApiServiceEvent ?: return
            // Sends the type, the target uid, the operator uid, an empty field and "1". Only the
            // ok flag is passed on; the second callback value is dropped.
            mApiServiceEvent.adminAction(cmdMsg?.mType ?: "", (cmdMsg?.uid ?: "").toString(), (cmdMsg?.operateUid ?: "").toString(), "", "1") { ok, _ ->
                call(ok)
            }
        }
    }


    private fun handAgoraMic(json: String, call: (Boolean, String) -> Unit) {
        val currentUid = currentUid()
        val cmdMsg = parseCmdMsg(json)
        if ((cmdMsg?.uid ?: "").toString() == currentUid) {
            when (cmdMsg?.mType) {
                "mic" -> {
                    // startCodeMute runs inside the callback whether or not the switch succeeded,
                    // and before call, so mute is set before the server step begins.
                    service?.mRTCServiceEvent?.switchRole(true) { isSuccess, msg ->
                        NotificationEvent.startCodeMute(Utils.getApp(), true)
                        call(isSuccess, msg)

                    }
                }
                "cancel_micorder", "down_mic" -> {
                    // Any type other than these three never calls call, so the chain stops with no
                    // toast and no server request.
                    service?.mRTCServiceEvent?.switchRole(false) { isSuccess, msg ->
                        call(isSuccess, msg)

                    }
                }
            }

        }
    }

    private fun onMicActionOver(json: String, call: (ServiceEventModels) -> Unit) {
        val currentUid = currentUid()
        val cmdMsg = parseCmdMsg(json)
        // The same data.data payload as in excCmd is parsed again here.
        val dataObj: JsonObject = getJsonObj(json)["data"].asJsonObject["data"].asJsonObject
        Log.d("excCmd", "onMicActionOver: ${GsonUtils.toJson(dataObj)}")
        when (cmdMsg?.mType) {
            "mic" -> {
                // For mic, the payload holds separate mic and seat objects. Both must parse into
                // wrappers for the list event to be sent; if either fails, no list event goes out.
                val mic = dataObj["mic"].asJsonObject
                val seat = dataObj["seat"].asJsonObject
                NotificationEvent.resetMute(Utils.getApp())
                notifyList(mic)?.also { micList ->
                    micList.mCmdMsg = cmdMsg
                    notifyList(seat)?.also { seatList ->
                        seatList.mCmdMsg = cmdMsg
                        val event = ServiceMicEntityEvent(micList, seatList)
                        // isOwn is true when the current user is either the target or the
                        // operator, so an admin who moved someone also gets the action text.
                        if (isOwn(json)) {
                            event.addSubEvent(ServiceActionMsgEvent(cmdMsg?.content ?: ""))
                        }
                        call(event)
                    }
                }
                // This runs whatever the list parse above did, so the affected user gets the icon
                // event even if a wrapper failed to parse. "up" with "1" marks the user as on the
                // mic, stamped with the current time.
                if ((cmdMsg?.uid ?: "").toString() == currentUid) {
                    Log.d(TAG, "MIC_ORDER: 11")
                    val micStatus = CurrentMicStatus("up", "", "1", System.currentTimeMillis(), "")
                    val event = ServiceMicIconEvent(micStatus)
                    if (isOwn(json)) {
                        event.addSubEvent(ServiceActionMsgEvent(cmdMsg?.content ?: ""))
                    }
                    call(event)

                }

            }
            "cancel_micorder" -> {
                // Unlike mic, the whole payload maps onto a single wrapper here.
                notifyList(dataObj)?.also {
                    it.mCmdMsg = cmdMsg
                    call(ServiceMicEntityEvent(it))
                }
                if ((cmdMsg?.uid ?: "").toString() == currentUid) {
                    Log.d(TAG, "CANCEL_MIC: 11")
                    // "down" with "0" marks the user as off the mic, the same status down_mic
                    // sends below.
                    val micStatus = CurrentMicStatus("down", "", "0", System.currentTimeMillis(), "")
                    val event = ServiceMicIconEvent(micStatus)
                    if (isOwn(json)) {
                        event.addSubEvent(ServiceActionMsgEvent(cmdMsg?.content ?: ""))
                    }
                    call(event)
                }
            }
            "down_mic" -> {
                notifyList(dataObj)?.also {
                    it.mCmdMsg = cmdMsg
                    call(ServiceMicEntityEvent(it))
                }
                if ((cmdMsg?.uid ?: "").toString() == currentUid) {
                    val micStatus = CurrentMicStatus("down", "", "0", System.currentTimeMillis(), "")
                    val event = ServiceMicIconEvent(micStatus)
                    if (isOwn(json)) {
                        event.addSubEvent(ServiceActionMsgEvent(cmdMsg?.content ?: ""))
                    }
                    call(event)

                }
            }
        }
    }


    /**
     * The empty body means these messages add no chat-list entry.
     */
    override fun convertChatMsg(json: String, mModel: V2TIMMessage, call: (ChatRoomEntity) -> Unit) {

    }
}
