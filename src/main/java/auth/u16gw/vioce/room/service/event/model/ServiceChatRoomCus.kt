/*
 * Routes a JSON command to its action model and either turns it into a chat-room entity or into
 * service events, handing each result to a callback. Both paths create a new holder per call and
 * catch exceptions by printing them, so the callback may then never run.
 */
package auth.u16gw.vioce.room.service.event.model

import auth.u16gw.vioce.room.rooms.panels.ChatRoomEntity
import auth.u16gw.vioce.room.service.event.ServiceEvent

import com.tencent.imsdk.v2.V2TIMMessage

class ServiceChatRoomCus {

    fun notifyMsg(
        json: String,
        provider: ServiceEvent,
        mModel: V2TIMMessage,
        call: (mEntity: ChatRoomEntity) ->Unit
    ){
        try {
            // Nothing happens when no model matches the message type.
            ServiceActionModelHolder().getActionModel(json, provider)?.convertChatMsg(json,mModel) {
                call.invoke(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    fun handleUserList(
        provider: ServiceEvent,
        json: String,
        call: (mEvent: ServiceEventModels) -> Unit
    ){
        try {
            ServiceActionModelHolder().getActionModel(json, provider)?.excCmd(json) {
                call.invoke(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    companion object {
        private const val TAG = "Models"
    }

}
