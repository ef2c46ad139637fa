/*
 * Handles roomUserListUpdate. excCmd reads the data object and parses each of online_users,
 * mic_users and seat_users into a list of MicEntity, but only when that field is a JSON array. A
 * field that holds anything else leaves its list empty. Null elements are dropped, and the three
 * lists go, in that order, into one ServiceActionRoomUpdateEvent. convertChatMsg does nothing.
 */
package auth.u16gw.vioce.room.service.event.model

import android.util.Log

import auth.u16gw.vioce.room.rooms.panels.ChatRoomEntity
import auth.u16gw.vioce.room.rooms.panels.MicEntity
import auth.u16gw.vioce.room.service.event.ServiceEvent

import com.blankj.utilcode.util.GsonUtils
import com.tencent.imsdk.v2.V2TIMMessage

import ikidou.reflect.TypeBuilder

class ActionRoomUpdate(provider: ServiceEvent) : ServiceActionModel, ServiceEvent by provider {
    override fun onType(): List<String> {
        return listOf("roomUserListUpdate")
    }
    override fun excCmd(json: String, call: (ServiceEventModels) -> Unit) {
        Log.d("ActionRoomUpdate", "excCmd: $json")
        val onlineUser = ArrayList<MicEntity?>()
        val micUser = ArrayList<MicEntity?>()
        val seatUser = ArrayList<MicEntity?>()
        val data = getJsonObj(json).get("data").asJsonObject
        //在线
        val onlineJson = data.get("online_users")
        // isJsonArray is called directly on the element, so the key must be present; a JSON null
        // or a non-array value skips parsing.
        if (onlineJson.isJsonArray){
            // The array is turned back into text and parsed against a TypeBuilder type equal to
            // List<MicEntity>, which carries the element type that Kotlin generics would otherwise
            // erase.
            val users =GsonUtils.fromJson<List<MicEntity?>>(
                GsonUtils.toJson(onlineJson),
                TypeBuilder.newInstance(MutableList::class.java).beginSubType(MicEntity::class.java).endSubType().build())
            onlineUser.addAll(users)
        }
        //上麦
        val micJson = data.get("mic_users")
        if (micJson.isJsonArray){
            val users =GsonUtils.fromJson<List<MicEntity?>>(
                GsonUtils.toJson(micJson),
                TypeBuilder.newInstance(MutableList::class.java).beginSubType(MicEntity::class.java).endSubType().build())
            micUser.addAll(users)
        }
        //麦位
        val seatJson = data.get("seat_users")
        if (seatJson.isJsonArray){
            val users =GsonUtils.fromJson<List<MicEntity?>>(
                GsonUtils.toJson(seatJson),
                TypeBuilder.newInstance(MutableList::class.java).beginSubType(MicEntity::class.java).endSubType().build())
            seatUser.addAll(users)
        }

        // filterNotNull drops entries that Gson parsed as null, so each list passed on holds only
        // real MicEntity objects.
        call(ServiceActionRoomUpdateEvent(onlineUser.filterNotNull(),micUser.filterNotNull(),seatUser.filterNotNull()))
    }

    override fun convertChatMsg(
        json: String,
        mModel: V2TIMMessage,
        call: (ChatRoomEntity) -> Unit
    ) {

    }
}
