package auth.u16gw.vioce.room.service.event.model

import auth.u16gw.vioce.room.rooms.panels.VRAudioVolumeInfo

/**
 * volumes may be null as well as empty, so readers must handle both.
 */
data class ServiceUserVolumeEvent(
    val volumes: List<VRAudioVolumeInfo>?
) : ServiceEventModelsImpl()
