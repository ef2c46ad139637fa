/*
 * Holds the voice room's current microphone status and runs mic-up and mic-down requests through
 * the foreground service held by a delegate. requestMic calls the service's API layer. On a start
 * result it switches the RTC role, then calls itself again with "1". On a failed call it re-sends
 * the stored status and shows a toast. update keeps a copy of each new status and dispatches it as
 * a mic icon event. exit clears the service, after which requests do nothing.
 */
package auth.u16gw.vioce.room.service.event

import android.util.Log

import auth.u16gw.vioce.room.rooms.panels.CurrentMicStatus
import auth.u16gw.vioce.room.service.VoiceRoomForegroundService
import auth.u16gw.vioce.room.service.event.model.ServiceMicIconEvent
import auth.u16gw.vioce.room.service.event.model.VoiceRoomDataEvent

import com.blankj.utilcode.util.Utils

/**
 * Mic status event
 */
class MicStatusServiceEvent : ServiceEvent {
    /**
     * Supplies the service. Before updateService or after exit it returns null, so requestMic does
     * nothing and update only logs.
     */
    private val serviceEventDelegate = ServiceEventImpl()
    /**
     * Starts from primaryMicStatus(). It is replaced only by update, so a failed request can fall
     * back to it.
     */
    private var mMicStatus: CurrentMicStatus = CurrentMicStatus.primaryMicStatus()

    fun update(micStatus: CurrentMicStatus?) {
        micStatus?.let {
            // The stored copy is kept, while the dispatched event carries the caller's object.
            mMicStatus = it.copy()
            val service = getService()
            if (service != null) {
                service.dispatchEvent(VoiceRoomDataEvent.apiDataOk(ServiceMicIconEvent(it)))
            } else {
                Log.d(TAG, "update: getService is null")
            }
        }
    }

    val micStatus: CurrentMicStatus get() {
        return mMicStatus
    }

    /**
     * isSuccess is "0" for the first call. The recursive call after a successful RTC role switch
     * sends "1" through actionMic.
     */
    fun requestMic(operate: String, isSuccess: String = "0") {
        (getService())?.let {
            it.mApiServiceEvent.actionMic(operate, isSuccess) { apiResult, status, msg ->
                if (apiResult) {
                    if (status?.isMicActionStart() == true) {
                        // 上麦之后需要设置需要自己开麦
                        (getService())?.mRTCServiceEvent?.switchRole(status.micUp()) { success, errorMsg ->
                            if (success) {
                                //修改api，代表这次操作已经处理rtc成功
                                requestMic(operate, "1")
                                // The mic is opened only when the status says mic up. A mic-down
                                // role switch skips this.
                                if (status.micUp()) {
                                    //需要开麦
                                    NotificationEvent.startCodeMute(Utils.getApp(), true)
                                }
                                Log.d(TAG, "requestMic:  声网 上下麦 操作成功")
                            } else {
                                Log.d(TAG, "requestMic:  声网 上下麦 操作失败")
                                (getService())?.dispatchEvent(VoiceRoomDataEvent.VoiceRoomToast(errorMsg))
                            }
                        }
                    } else if (status?.isMicActionOver() == true) {
                        // When the action is over, mute is reset before the status is published
                        // with a fresh timestamp.
                        NotificationEvent.resetMute(Utils.getApp())
                        update(status.copy(timestamp = System.currentTimeMillis()))
                    }
                } else {
                    // On API failure the last stored status is dispatched again with a new
                    // timestamp, so listeners get it back.
                    update(mMicStatus.copy(timestamp = System.currentTimeMillis()))
                    (getService())?.dispatchEvent(
                        VoiceRoomDataEvent.VoiceRoomToast(
                            msg
                        )
                    )
                    // This branch depends on the isSuccess argument of this call, not on the
                    // returned status.
                    if (isSuccess == CurrentMicStatus.ACTION_MIC_UP_START) {
                        Log.d(TAG, "requestMic:  声网 上下麦 操作开始 接口失败")
                    } else if (isSuccess == CurrentMicStatus.ACTION_MIC_UP_END) {
                        Log.d(TAG, "requestMic:   声网 上下麦 操作结束 接口失败")
                        // 下麦接口返回失败情况下 停止上麦开麦
                        (getService())?.mRTCServiceEvent
                            ?.switchRole(false) { success, errorMsg ->
                                if (!success) {
                                    (getService())?.dispatchEvent(VoiceRoomDataEvent.VoiceRoomToast(errorMsg))
                                    Log.d(TAG, "requestMic:  声网下麦 操作失败")
                                } else {
                                    Log.d(TAG, "requestMic:  声网下麦 操作成功")
                                }
                            }
                    }
                }
            }
        }
    }

    fun exit() = updateService(null)

    override fun getService() = serviceEventDelegate.getService()
    override fun updateService(mService: VoiceRoomForegroundService?) =
        serviceEventDelegate.updateService(mService)

    companion object {
        private const val TAG = "MicStatusServiceEvent"
    }
}
