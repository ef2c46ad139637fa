/*
 * Describes one user's state in a room as Gson reads it: ban and mute flags, an integer role, mic
 * status and online state, with helpers that turn memberRole into a label.
 */
package auth.u16gw.vioce.room.helper

import com.google.gson.annotations.SerializedName

data class RoomStateUserState(
    @SerializedName("is_ban")
    val isBan: Boolean?,
    @SerializedName("is_mute")
    val isMute: Boolean?,
    @SerializedName("member_role")
    val memberRole: Int?,
    @SerializedName("mic_status")
    val micStatus: Int?,
    @SerializedName("online_state")
    val onlineState: Int?
) {
    fun isOw(): Boolean {
        return memberRole == 1
    }

    fun isAdmin(): Boolean {
        return memberRole == 2
    }

    /**
     * Role 1 is checked before 2, and any other value, null included, falls to "member", e.g. 3 or
     * 7.
     */
    fun onRole(): String {
        return when {
            isOw() -> {
                "ow"
            }

            isAdmin() -> {
                "admin"
            }

            else -> {
                "member"
            }
        }
    }
}
