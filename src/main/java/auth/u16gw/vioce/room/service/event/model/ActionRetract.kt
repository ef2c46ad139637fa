/*
 * Handles the retract command. excCmd takes data.chat_id from the JSON and reports it through one
 * ServiceEventRetract. convertChatMsg only logs the JSON and never calls its callback.
 */
package auth.u16gw.vioce.room.service.event.model

import android.util.Log

import auth.u16gw.vioce.room.rooms.panels.ChatRoomEntity
import auth.u16gw.vioce.room.service.event.ServiceEvent

import com.tencent.imsdk.v2.V2TIMMessage

class ActionRetract(provider: ServiceEvent) : ServiceActionModel, ServiceEvent by provider {
    override fun onType(): List<String> {
        return listOf("retract")
    }

    override fun convertChatMsg(
        json: String,
        mModel: V2TIMMessage,
        call: (ChatRoomEntity) -> Unit
    ) {
        Log.d(TAG, "convertChatMsg: $json" )
    }

    override fun excCmd(json: String, call: (ServiceEventModels) -> Unit) {
        Log.d(TAG, "excCmd: $json")
        // The id is read with asString, so a numeric chat_id arrives as its text form.
        val chatId = getJsonObj(json).get("data").asJsonObject.get("chat_id").asString
        call(ServiceEventRetract(chatId))
    }

    companion object {
        const val TAG = "ActionRetract"
    }

}
