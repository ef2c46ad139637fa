package auth.u16gw.vioce.room.service.event.model

import auth.u16gw.vioce.room.rooms.panels.CurrentMicStatus

/**
 * @Description 麦位处理数据
 **/
data class ServiceMicIconEvent(
    val micStatus: CurrentMicStatus?,
) : ServiceEventModelsImpl()
