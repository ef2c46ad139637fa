/*
 * Event wrapping a parsed command message, which may be null.
 */
package auth.u16gw.vioce.room.service.event.model

data class ServiceActionNormalEvent (
    val actionNormal: ServiceCmdMsg?
): ServiceEventModelsImpl()
