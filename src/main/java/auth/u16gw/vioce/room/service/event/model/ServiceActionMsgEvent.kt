/*
 * Event carrying one action message as a raw string, with sub-event support.
 */
package auth.u16gw.vioce.room.service.event.model

data class ServiceActionMsgEvent (
    val actionMsg: String
): ServiceEventModelsImpl()
