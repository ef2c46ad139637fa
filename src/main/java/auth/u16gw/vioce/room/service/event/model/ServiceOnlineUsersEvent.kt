/*
 * Carries the online users as a non-null list of strings for event consumers.
 */
package auth.u16gw.vioce.room.service.event.model

data class ServiceOnlineUsersEvent(
    val onlineUsers: List<String>,
) : ServiceEventModelsImpl()
