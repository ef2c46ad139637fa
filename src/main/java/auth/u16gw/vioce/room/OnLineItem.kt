/*
 * Describes one online user parsed by Gson from snake_case keys; onRole turns the role string into
 * an Int through the VoiceRoomHelper singleton.
 */
package auth.u16gw.vioce.room

import auth.u16gw.vioce.room.agora_sdk.VoiceRoomHelper

import com.google.gson.annotations.SerializedName

data class OnLineItem(
    @SerializedName("avatar")
    val avatar: String?,
    @SerializedName("is_mic")
    val isMic: Boolean?,
    @SerializedName("level")
    val level: Int?,
    @SerializedName("mic_status")
    val micStatus: Int?,
    @SerializedName("nickname")
    val nickname: String?,
    @SerializedName("role")
    val role: String?,
    @SerializedName("role_color")
    val roleColor: String?,
    @SerializedName("role_name")
    val roleName: String?,
    @SerializedName("server")
    val server: String?,
    @SerializedName("server_id")
    val serverId: String?,
    @SerializedName("uid")
    val uid: Int?
){
    fun onRole(): Int {
        // A null role is passed as an empty string, so the helper never receives null.
        return VoiceRoomHelper.getInstance().onRole(role.orEmpty())
    }
}
