package auth.u16gw.vioce.room.service.event.model

/**
 * @Description 麦位处理数据
 **/
data class ServiceMicEntityEvent(
    val micEntity: ServiceMicEntityWrapper?,
    val seatEntity: ServiceMicEntityWrapper? = null,
) : ServiceEventModelsImpl()
