/*
 * Builds an RTC engine event handler that turns engine callbacks into voice-room service actions.
 * Volume reports become ServiceUserVolumeEvent dispatches, route and token callbacks go to the RTC
 * service event, and role changes keep the notification role in step. Connection-state callbacks
 * drive per-handler counters that throttle toasts and decide when to exit the room. After a
 * reconnection, the heartbeat's room state is fetched, and handleSyncRoomState either rejoins,
 * exits, or updates the room detail and mic list. Every action goes through the delegated service
 * reference, and exit hands null to updateService.
 */
package auth.u16gw.vioce.room.service.event

import android.util.Log

import auth.u16gw.com.R
import auth.u16gw.vioce.room.helper.RoomState
import auth.u16gw.vioce.room.rooms.panels.CurrentMicStatus
import auth.u16gw.vioce.room.rooms.panels.VRAudioVolumeInfo
import auth.u16gw.vioce.room.service.VoiceRoomForegroundService
import auth.u16gw.vioce.room.service.event.model.ServiceUserVolumeEvent
import auth.u16gw.vioce.room.service.event.model.VoiceRoomDataEvent

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils

import io.agora.rtc2.ClientRoleOptions
import io.agora.rtc2.IRtcEngineEventHandler

class RtcEngineEventHandlerServiceEvent() : ServiceEvent by ServiceEventImpl() {
    companion object {
        private const val TAG = "RtcEngineEventHandlerSe"

    }

    /**
     * Each call returns a fresh anonymous handler, so the counters and isFirst below belong to
     * that handler instance and start over if a new handler is registered.
     */
    fun onEngineEventHandler():IRtcEngineEventHandler {
        return object : IRtcEngineEventHandler() {
            /**
             * These counters are read and incremented inside main-thread posts, but some resets
             * happen directly on the callback thread before the post runs.
             */
            var connectionStateFailedCount = 0
            var connectionStateDisconnectedCount = 0
            var connectionStateReconnectingCount = 0
            var connectionStateConnectedCount = 0

            /**
             * The first CONNECTED callback sets this to false and is otherwise skipped entirely,
             * so the initial join triggers no state sync, counter reset or toast.
             */
            var isFirst = true
            override fun onAudioVolumeIndication(
                speakers: Array<out AudioVolumeInfo?>?,
                totalVolume: Int
            ) {
                super.onAudioVolumeIndication(speakers, totalVolume)
                val volumesList = mutableListOf<VRAudioVolumeInfo>()
                // A null speaker entry still yields an entry with every field set to 0, so the
                // list length matches the speakers array.
                speakers?.forEach { speaker->
                    Log.d(TAG, "onAudioVolumeIndication: info ${GsonUtils.toJson(speaker)}")
                    volumesList.add(
                        VRAudioVolumeInfo(
                        uid = speaker?.uid?:0,
                        volume = speaker?.volume?:0,
                        vad = speaker?.vad?:0,
                        voicePitch = speaker?.voicePitch?.toFloat()?:0f,
                    )
                    )
                }
                // An empty or null speakers array sends ServiceUserVolumeEvent(null) instead of an
                // empty list.
                service?.dispatchEvent(VoiceRoomDataEvent.apiDataOk(ServiceUserVolumeEvent(volumesList.ifEmpty {
                    null }
                )))
                //音量回调
            }

            override fun onAudioRouteChanged(routing: Int) {
                super.onAudioRouteChanged(routing)
                service?.mRTCServiceEvent?.updateSpeakerState(routing)

            }


            override fun onConnectionStateChanged(state: Int, reason: Int) {
                super.onConnectionStateChanged(state, reason)
                when (state) {
                    // 初始化状态 - 初始状态
                    io.agora.rtc2.Constants.CONNECTION_STATE_DISCONNECTED -> {
                        Log.e(TAG, "❌ 连接断开")
                        // Leaving the connected state rearms the success toast and restarts the
                        // reconnecting count, so the next reconnect attempt toasts again.
                        connectionStateConnectedCount = 0
                        connectionStateReconnectingCount = 0
                        ThreadUtils.getMainHandler().post {
                            // Because of the pre-increment, the 3rd, 6th and 9th disconnection
                            // with no real reconnection in between show the toast and exit the
                            // room; the 1st and 2nd are ignored.
                            if ((++connectionStateDisconnectedCount) % 3 == 0) {
                                service?.dispatchEvent(
                                    VoiceRoomDataEvent.VoiceRoomToast(Utils.getApp().getString(
                                        R.string.vr_room_connetion_inter
                                    )))
                                service?.exitRoom()
                            }
                        }
                    }
                    // 进行中状态 - 连接中
                    io.agora.rtc2.Constants.CONNECTION_STATE_CONNECTING -> {
                        Log.d(TAG, "🔄 正在连接...")
                    }
                    // 进行中状态 - 连接成功
                    io.agora.rtc2.Constants.CONNECTION_STATE_CONNECTED -> {
                        Log.d(TAG, "✅ 连接成功")
                        if (isFirst){
                            isFirst = false
                            return
                        }
                        // Only a real reconnection, not the first CONNECTED, clears the failure,
                        // disconnection and reconnecting counters.
                        connectionStateFailedCount = 0  //连接失败每次清零
                        connectionStateDisconnectedCount = 0 //连接退出清零
                        connectionStateReconnectingCount = 0 //重连清零
                        // Server state is fetched after reconnecting so that local room, mic and
                        // role data can be checked against it in handleSyncRoomState.
                        service?.mHeartbeatServiceEvent?.syncRoomState {
                            handleSyncRoomState(it)
                        }
                        ThreadUtils.getMainHandler().post {
                            // The counter only grows inside the branch, so it goes from 0 to 1 and
                            // then stays at 1. The toast therefore appears once, until a
                            // disconnected or reconnecting state resets the counter to 0.
                            if (connectionStateConnectedCount % 3 == 0) {
                                service?.dispatchEvent(
                                    VoiceRoomDataEvent.VoiceRoomToast(Utils.getApp().getString(
                                        R.string.vr_room_con
                                    )))
                                connectionStateConnectedCount++
                            }
                        }
                    }
                    // 进行中状态 - 重新连接中
                    io.agora.rtc2.Constants.CONNECTION_STATE_RECONNECTING -> {
                        Log.w(TAG, "🔄 连接中断，正在尝试重连...")
                        connectionStateConnectedCount = 0
                        ThreadUtils.getMainHandler().post {
                            // The counter grows every time, so the toast shows at counts 0, 3 and
                            // 6, that is, on the 1st, 4th and 7th reconnecting events since the
                            // last reset.
                            if (connectionStateReconnectingCount % 3 == 0) {
                                service?.dispatchEvent(
                                    VoiceRoomDataEvent.VoiceRoomToast(Utils.getApp().getString(
                                        R.string.vr_room_retry
                                    )))
                            }
                            connectionStateReconnectingCount++
                        }
                    }
                    // 结束状态 - 失败
                    io.agora.rtc2.Constants.CONNECTION_STATE_FAILED -> {
                        Log.e(TAG, "💥 连接失败: reason=$reason")
                        ThreadUtils.getMainHandler().post {
                            // The count only grows inside this branch, so the first failure toasts
                            // and exits the room. Later failures do nothing until a CONNECTED
                            // callback after the first one resets the count.
                            if (connectionStateFailedCount % 3 == 0) {
                                service?.dispatchEvent(
                                    VoiceRoomDataEvent.VoiceRoomToast(Utils.getApp().getString(
                                        R.string.vr_room_failed
                                    )))
                                connectionStateFailedCount++
                                service?.exitRoom()
                            }
                        }
                    }
                    else -> {
                        // 未知状态
                    }
                }
            }

            override fun onRemoteAudioStateChanged(
                uid: Int,
                state: Int,
                reason: Int,
                elapsed: Int
            ) {
                super.onRemoteAudioStateChanged(uid, state, reason, elapsed)
                Log.d(
                    TAG,
                    "onRemoteAudioStateChanged: uid $uid  state $state reason $reason elapsed $elapsed"
                )
            }


            override fun onClientRoleChangeFailed(
                reason: Int,
                currentRole: Int
            ) {
                super.onClientRoleChangeFailed(reason, currentRole)
                Log.d(TAG, "onClientRoleChangeFailed: $reason")
                // Any other failure reason is only logged.
                if (reason == 2) {
                    service?.exitRoom()
                }

            }


            override fun onClientRoleChanged(
                oldRole: Int,
                newRole: Int,
                newRoleOptions: ClientRoleOptions?
            ) {
                super.onClientRoleChanged(oldRole, newRole, newRoleOptions)
                // Any role other than broadcaster is treated as audience.
                syncRole(newRole == io.agora.rtc2.Constants.CLIENT_ROLE_BROADCASTER)
            }

            /**
             * Starts a notification role only when it differs from mNotificationEvent.isHost. With
             * no notification event, the host case still starts, while the audience case does
             * nothing.
             */
            fun syncRole(isHost: Boolean) {
                if (isHost) {
                    if (service?.mNotificationEvent?.isHost != true) {
                        NotificationEvent.startRoleHost(Utils.getApp())
                    }
                } else {
                    if (service?.mNotificationEvent?.isHost == true) {
                        NotificationEvent.startRoleAudience(Utils.getApp())
                    }
                }
            }


            override fun onTokenPrivilegeWillExpire(token: String?) {
                super.onTokenPrivilegeWillExpire(token)
                ThreadUtils.getMainHandler().post {
                    // The token passed in by the engine is ignored; the latest heartbeat's rtcToke
                    // is used instead, and an empty string is sent if any link in that chain is
                    // null.
                    val newToken = service?.mHeartbeatServiceEvent?.getHeartbeat()?.token?.rtcToke?:""
                    service?.mRTCServiceEvent?.refreshToken(newToken)
                }
            }


        }
    }

    /**
     * Does nothing for a null state. The checks run in order and the first match returns. A
     * mismatch forces a rejoin even when the room is also closed (status 3), so the closure is
     * only seen on a later sync.
     */
    private fun handleSyncRoomState(mState: RoomState?){
        if (mState != null) {
            val mLocalStatus = service?.mMicStatus?.micStatus?.micStatus
            // Kotlin's nullable toString makes a missing userState or micStatus compare as the
            // text "null". A null local status never matches, which leads to a rejoin.
            val isMicStatusSame = mLocalStatus == mState.userState?.micStatus.toString()
            //状态不一致，重新进入房间
            if (mState.isRejoined ?: false || (mState.userState?.onlineState == 0) || !isMicStatusSame) {
                // The rejoin resets cached room data, re-enters the current room id (empty if
                // unknown) and switches the RTC role to non-host. If the switch fails, the room is
                // exited.
                service?.mApiServiceEvent?.resetRoom()
                service?.enterRoom(service?.mApiServiceEvent?.currentRoomId ?:"")
                service?.mRTCServiceEvent?.switchRole(false){ success, message ->
                    if (success) {
                        service?.mMicStatus?.update(CurrentMicStatus.primaryMicStatus())
                    }else {
                        service?.dispatchEvent(VoiceRoomDataEvent.RoomExit)
                    }
                }
                return
            }
            //房间关闭
            if (mState.roomStateInfo?.status == 3) {
                service?.dispatchEvent(VoiceRoomDataEvent.RoomExit)
                return
            }
            //房间更新
            val oldDetail = service?.mApiServiceEvent?.roomDetail
                // If roomDetail is null, the copy chain yields null and update receives null. The
                // role falls back to "member" and mute to false when the user state lacks them.
                service?.mApiServiceEvent?.update(oldDetail?.copy(announcement = mState.roomStateInfo?.announcement ?:"",
                    channelName = mState.roomStateInfo?.channelName ?:"",
                    isMute = mState.userState?.isMute?:false,
                    role = mState.userState?.onRole()?:"member"
                )?.onCopyMute(mState.userState?.isMute?:false))

                //麦位更新
                service?.dispatchEvent(VoiceRoomDataEvent.MicListRefresh)
        }


    }



    /**
     * Passes null to the delegated updateService. The handler's calls all go through service?., so
     * they are skipped whenever service is null.
     */
    fun exit() {
        updateService(null)
    }


}
