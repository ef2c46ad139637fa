/*
 * Describes one action on a room user: an action code and a label from JSON, plus a local
 * isLoading flag that has no JSON key. The companion collects string codes for user actions and
 * room events.
 */
package auth.u16gw.vioce.room.rooms.panels

import com.google.gson.annotations.SerializedName

data class HUserInfoAction(
    @SerializedName("action")
    val action: String?,
    @SerializedName("name")
    val name: String?,
    var isLoading: Boolean = false
) {
    /**
     * These codes are plain strings, so a match depends on exact spelling and case.
     */
    companion object {

        const val ACTION_DOWN_MIC = "down_mic"
        const val ACTION_KICK = "kick"
        const val ACTION_MUTE = "mute"
        const val ACTION_CANCEL_MUTE = "cancel_mute"
        const val ACTION_MIC = "mic"
        const val ACTION_RETRACT = "retract"
        const val ACTION_BLACK_LIST = "blacklist"
        const val ACTION_CANCEL_BLACK_LIST = "cancel_blacklist"
        const val ROOM_USER_LIST_UPDATE = "roomUserListUpdate"
        const val AUTO_OFF_LINE = "autoOffline"
        const val MIC_APPLY = "micApply"
        /**
         * Its value "up" equals CurrentMicStatus.UP.
         */
        const val MIC_UP = "up"
        const val MIC_DOWN = "micDown"
        const val CANCEL_MIC = "cancel_micorder" // 取消举手
        const val ACTION_ADMIN = "set_admin"
        const val ACTION_CANCEL_ADMIN = "cancel_admin"
        const val ACTION_BAN = "ban"
        const val ACTION_CANCEL_BAN = "cancel_ban"

    }
}
