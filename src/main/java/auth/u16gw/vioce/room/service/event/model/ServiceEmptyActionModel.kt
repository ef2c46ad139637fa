/*
 * Action model with no types and no behaviour whose callbacks never run. The holder uses it only
 * to parse the message type.
 */
package auth.u16gw.vioce.room.service.event.model

import auth.u16gw.vioce.room.rooms.panels.ChatRoomEntity

import com.tencent.imsdk.v2.V2TIMMessage

class ServiceEmptyActionModel : ServiceActionModel {
    override fun onType(): List<String> {
        return emptyList()
    }

    override fun excCmd(json: String, call: (mEvent: ServiceEventModels) -> Unit) {
    }

    override fun convertChatMsg(
        json: String,
        mModel: V2TIMMessage,
        call: (mEvent: ChatRoomEntity) -> Unit
    ) {
    }
}
