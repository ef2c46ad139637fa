/*
 * Event holding three lists of MicEntity: online users, mic users and seat users.
 */
package auth.u16gw.vioce.room.service.event.model

import auth.u16gw.vioce.room.rooms.panels.MicEntity

data class ServiceActionRoomUpdateEvent(
    val onlineUsers: List<MicEntity>,
    val micUsers: List<MicEntity>,
    val seatUsers: List<MicEntity>

): ServiceEventModelsImpl()
