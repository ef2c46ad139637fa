/*
 * Holds one mic seat in a voice room, filled by Gson through the serialized names, plus
 * client-only fields for type, volume, seat position and an empty-seat flag. Display helpers turn
 * the nullable role, nickname, mute and volume fields into strings and drawable ids, and hand role
 * label and color to VoiceRoomHelper.
 */
package auth.u16gw.vioce.room.rooms.panels

import auth.u16gw.com.R
import auth.u16gw.vioce.room.agora_sdk.VoiceRoomHelper
import com.blankj.utilcode.util.Utils
import com.google.gson.annotations.SerializedName

/**
 * 麦位实体类
 */
data class MicEntity(
    @SerializedName("avatar")
    val avatar: String? = null,
    @SerializedName("is_mic")
    val isMic: Boolean? = null,
    @SerializedName("level")
    val level: Int? = null,
    @SerializedName("mic_status")
    var micStatus: Int? = null,
    @SerializedName("nickname")
    val nickname: String? = null,
    @SerializedName("role")
    val role: String? = null,
    @SerializedName("role_color")
    val roleColor: String? = null,
    @SerializedName("role_name")
    val roleName: String? = null,
    @SerializedName("server") val server: String? = null,
    @SerializedName("server_id") val serverId: Int? = null,
    @SerializedName("uid") val uid: Int? = null,
    @SerializedName("is_mute")
    var isMute: Boolean? = false,
    @SerializedName("order")
    var order: Int? = null,
    //额外参数
    var mType: String? = null,
    var mvolume: Int? = null,
    //麦序的位置
    var pos: Int? = null,
    var isEmpty: Boolean = false
) {
    companion object {
        const val MIC_UP = "1"
        const val MIC_LIST = "2"
        const val USER_ON_LINE = "3"
        const val TAG = "MicEntity"

        /**
         * Placeholder for a vacant seat: every field is null except isEmpty, and isMute keeps its
         * default false.
         */
        fun createEmptyMicEntity() :MicEntity{
            return MicEntity(isEmpty = true)
        }
    }

    fun onName(): String {
        return nickname ?: Utils.getApp().getString(R.string.vr_unknow_u_name)
    }

    /**
     * A null role is passed to VoiceRoomHelper as an empty string; onRoleColor does the same.
     */
    fun onRole() = VoiceRoomHelper.getInstance().onRole(role ?: "")

    fun isOw(): Boolean {
        return role == "ow"
    }

    /**
     * Any role other than ow or admin, including null, gets the member label.
     */
    fun onRoleName(): String {
        return when (role) {
            "ow" -> {
                Utils.getApp().getString(R.string.vr_room_ow)
            }
            "admin" -> {
                Utils.getApp().getString(R.string.vr_room_admin)
            }
            "member" -> {
                Utils.getApp().getString(R.string.vr_room_menber)
            }
            else -> {
                Utils.getApp().getString(R.string.vr_room_menber)
            }
        }
    }

    fun onRoleColor() = VoiceRoomHelper.getInstance().onRoleColor(role ?: "")

    /**
     * Mute wins over volume: isMute true gives the muted icon whatever mvolume is; otherwise only
     * mvolume exactly 1 shows the speaking icon, and null or any other value shows the listener
     * icon.
     */
    fun volumeIcon(): Int {
        if (isMute == true) {
            return R.drawable.vr_room_user_muts
        }
        return if (mvolume == 1) {
            R.drawable.vr_in_room_hodling_words
        } else {
            R.drawable.vr_in_room_hodling_listener
        }
    }
}
