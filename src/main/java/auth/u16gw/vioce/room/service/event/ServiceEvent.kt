/*
 * Contract for storing and reading the current VoiceRoomForegroundService; the service property
 * just forwards to getService.
 */
package auth.u16gw.vioce.room.service.event

import auth.u16gw.vioce.room.service.VoiceRoomForegroundService

interface ServiceEvent {

    fun updateService(mService: VoiceRoomForegroundService?)

    fun getService(): VoiceRoomForegroundService?
}

val ServiceEvent.service: VoiceRoomForegroundService? get() = getService()
