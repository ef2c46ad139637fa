/*
 * Wraps a nullable room detail; the default nanoTime version makes events with equal details
 * compare unequal.
 */
package auth.u16gw.vioce.room.service.event.model

import auth.u16gw.vioce.room.agora_sdk.VoiceRoomDetail

data class ServiceRoomDetailEvent(
    val version: Long = System.nanoTime(),
    val roomDetail: VoiceRoomDetail?,
) : ServiceEventModelsImpl()
