/*
 * Handles the autoOffline command. excCmd reads the data object from the JSON, collects each entry
 * of its offline_uids array as a string, and passes the whole list in one ServiceEventAutoOffline
 * to the callback. An empty array still produces an event, with an empty list. convertChatMsg does
 * nothing for this type.
 */
package auth.u16gw.vioce.room.service.event.model

import android.util.Log

import auth.u16gw.vioce.room.rooms.panels.ChatRoomEntity
import auth.u16gw.vioce.room.service.event.ServiceEvent

import com.tencent.imsdk.v2.V2TIMMessage

class ActionAutoOffline(provider: ServiceEvent) : ServiceActionModel, ServiceEvent by provider {
    override fun onType(): List<String> {
        return listOf("autoOffline")
    }
    override fun excCmd(json: String, call: (ServiceEventModels) -> Unit) {
        Log.d(TAG, "excCmd: ")
        val data = getJsonObj(json).get("data").asJsonObject
        val list = mutableListOf<String>()
        data.get("offline_uids").asJsonArray.forEach {
            list.add(it.asString)
            Log.d(TAG, "excCmd: "+it.asString)
        }
        call(ServiceEventAutoOffline(list))
    }

    override fun convertChatMsg(
        json: String,
        mModel: V2TIMMessage,
        call: (ChatRoomEntity) -> Unit
    ) {

    }

    companion object {
        private const val TAG = "ActionModels"
    }
}
