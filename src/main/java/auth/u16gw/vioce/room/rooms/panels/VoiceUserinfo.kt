/*
 * Gson model pairing a user's info with the actions listed for them.
 */
package auth.u16gw.vioce.room.rooms.panels

import com.google.gson.annotations.SerializedName

data class VoiceUserinfo(
    @SerializedName("user_info")
    val mHUserInfo: HUserInfo?,
    @SerializedName("actions")
    val ls: List<HUserInfoAction>?,
)
