/*
 * Handles the room moderation commands listed by onType. excCmd parses the JSON with parseCmdMsg
 * and sets isOwn when the message's uid, as text, equals currentUid(). It then wraps the message
 * in a ServiceActionNormalEvent and hands that to the callback. A null parsed message still yields
 * an event that wraps null. convertChatMsg does nothing.
 */
package auth.u16gw.vioce.room.service.event.model

import android.util.Log

import auth.u16gw.vioce.room.rooms.panels.ChatRoomEntity
import auth.u16gw.vioce.room.service.event.ServiceEvent

import com.tencent.imsdk.v2.V2TIMMessage

class ActionNormal(provider: ServiceEvent) : ServiceActionModel, ServiceEvent by provider {
    override fun onType(): List<String> {
        return listOf("kick","blacklist","cancel_blacklist",
            "mute","cancel_mute","ban","cancel_ban",
            "set_admin","cancel_admin")
    }
    override fun convertChatMsg(
        json: String,
        mModel: V2TIMMessage,
        call: (ChatRoomEntity) -> Unit
    ) {

    }

    override fun excCmd(json: String, call: (ServiceEventModels) -> Unit) {
        val currentUid = currentUid()
        val cmdMsg = parseCmdMsg(json)
        cmdMsg?.apply {
            isOwn = (uid?:"").toString() == currentUid
        }
        val mActionNormal=ServiceActionNormalEvent(cmdMsg)
        Log.d("ActionNormal", "convertChatMsg: 22")
        Log.d("ActionNormal", "convertChatMsg:currentUid  "+currentUid)
        Log.d("ActionNormal", "convertChatMsg: operateUid "+cmdMsg?.operateUid)
        // The chat sub-event is added only when isOwn(json) holds; its content falls back to an
        // empty string.
        if (isOwn(json)){
            Log.d("ActionNormal", "convertChatMsg: 111" )
            mActionNormal.addSubEvent(
                ServiceActionMsgEvent(
                    cmdMsg?.content?:""
                )
            )
        }

        // The callback runs once, after the optional chat sub-event has been attached.
        call(mActionNormal)
    }
}
