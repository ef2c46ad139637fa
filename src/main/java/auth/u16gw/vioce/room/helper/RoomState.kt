/*
 * Holds a room-state payload that Gson fills from snake_case JSON keys: a rejoin flag, room info,
 * the user's own state, and online, mic and seat lists of MicEntity.
 */
package auth.u16gw.vioce.room.helper

import auth.u16gw.vioce.room.rooms.panels.MicEntity
import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a key missing from the JSON leaves null.
 */
data class RoomState(
    @SerializedName("is_rejoined")
    val isRejoined: Boolean?,
    @SerializedName("room")
    val roomStateInfo: RoomStateInfo?,
    @SerializedName("user_state")
    val userState: RoomStateUserState?,
    @SerializedName("online_users")
    val onlineUsers: List<MicEntity>?,
    @SerializedName("mic_users")
    val micUsers: List<MicEntity>?,
    @SerializedName("seat_users")
    val seatUsers: List<MicEntity>?
)
