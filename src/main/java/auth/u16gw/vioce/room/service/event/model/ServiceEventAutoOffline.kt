/*
 * Event listing user ids as strings, with sub-event support.
 */
package auth.u16gw.vioce.room.service.event.model

data class ServiceEventAutoOffline(val uids: List<String>)  : ServiceEventModelsImpl()
