/*
 * Holds the service only through a WeakReference, so getService returns null after
 * updateService(null) or once the service has been collected.
 */
package auth.u16gw.vioce.room.service.event

import auth.u16gw.vioce.room.service.VoiceRoomForegroundService

import java.lang.ref.WeakReference

class ServiceEventImpl:ServiceEvent {
    private var mService = WeakReference<VoiceRoomForegroundService?>(null)

    override fun updateService(mService: VoiceRoomForegroundService?) {
        this.mService.clear()
        this.mService = WeakReference(mService)
    }

    override fun getService(): VoiceRoomForegroundService? = mService.get()
}
