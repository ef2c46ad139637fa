/*
 * Event naming a chat message id, with sub-event support.
 */
package auth.u16gw.vioce.room.service.event.model

data class ServiceEventRetract(val chatId: String): ServiceEventModelsImpl()
