/*
 * Gson model of an operation's result: its message, operation name, success flag and target user
 * id.
 */
package auth.u16gw.vioce.room.rooms.panels

import com.google.gson.annotations.SerializedName

data class VoiceUserinfoRes(
    @SerializedName("msg")
    val msg: String?,
    @SerializedName("operate")
    val operate: String?,
    @SerializedName("success")
    val success: Boolean?,
    @SerializedName("target_uid")
    val targetUid: Int?,
)
