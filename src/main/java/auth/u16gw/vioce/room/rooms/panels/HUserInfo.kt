/*
 * Holds a room member's profile parsed from JSON and turns its role code into a display name, an
 * int and a colour. onRoleName() maps the role here, while onRole() and onRoleColor() hand it to
 * the VoiceRoomHelper singleton.
 */
package auth.u16gw.vioce.room.rooms.panels

import auth.u16gw.com.R
import auth.u16gw.vioce.room.agora_sdk.VoiceRoomHelper

import com.blankj.utilcode.util.Utils
import com.google.gson.annotations.SerializedName

data class HUserInfo(
    @SerializedName("level")
    val level: Int?,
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
    val serverId: Int?,
    @SerializedName("uid")
    val uid: Int?
) {
    /**
     * A null or unknown role gets the same label as "member".
     */
    fun onRoleName(): String {
        return when(role){
            "ow" -> Utils.getApp().getString(R.string.vr_room_ow)
            "admin" -> Utils.getApp().getString(R.string.vr_room_admin)
            "member" -> Utils.getApp().getString(R.string.vr_room_menber)
            else ->  Utils.getApp().getString(R.string.vr_room_menber)
        }
    }

    /**
     * A null role is passed as an empty string, so the helper always receives a non-null value.
     */
    fun onRole(): Int {
        return VoiceRoomHelper.getInstance().onRole(role?:"")
    }

    fun onRoleColor(): Int {
        return VoiceRoomHelper.getInstance().onRoleColor(role?:"")
    }
}
