/*
 * Holds a user's ban and mute flags and integer role as Gson reads them, with checks for roles 1,
 * 2 and 3 and a label from onRole().
 */
package auth.u16gw.vioce.room.helper

import com.google.gson.annotations.SerializedName

data class UserState(
    @SerializedName("is_ban")
    val isBan: Boolean?,
    @SerializedName("is_mute")
    val isMute: Boolean?,
    @SerializedName("member_role")
    val memberRole: Int?
) {
    fun isOw(): Boolean {
        return memberRole == 1
    }

    /**
     * True for 3 alone, while onRole() does not call this and labels every value other than 1 and
     * 2 "member", e.g. memberRole 4.
     */
    fun isMember(): Boolean {
        return memberRole == 3
    }

    fun isAdmin(): Boolean {
        return memberRole == 2
    }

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
