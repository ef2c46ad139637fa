/*
 * Defines the closed set of voice room events: a generic payload, join failures with an optional
 * retry, toasts, exit, mic refresh, join, mute and volume states.
 */
package auth.u16gw.vioce.room.service.event.model

/**
 * @Describe 事件
 */
sealed class VoiceRoomDataEvent {

    data class VoiceRoomData<T>(val data: T) : VoiceRoomDataEvent()

    data class RoomJoinError(
        val msg: String,
        val retry: (() -> Unit)? = null
    ) : VoiceRoomDataEvent()

    data class VoiceRoomToast(val msg: String) : VoiceRoomDataEvent()

    object RoomExit : VoiceRoomDataEvent()

    object MicListRefresh : VoiceRoomDataEvent()

    data class RoomJoined(val roomId: String) : VoiceRoomDataEvent()

    data class MuteToggle(val muted: Boolean) : VoiceRoomDataEvent()

    data class VolumeToggle(val volume: Boolean) : VoiceRoomDataEvent()

    companion object {

        fun <T> apiDataOk(data: T) = VoiceRoomData(data)

        /**
         * Yields a VoiceRoomData whose data is a RoomJoinError, so a when on the sealed type sees
         * the payload case.
         */
        fun roomJoinError(
            msg: String,
            retry: (() -> Unit)? = null
        ) =
            VoiceRoomData(RoomJoinError(msg, retry))
    }
}
