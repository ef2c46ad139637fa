/*
 * Carries a room's announcement, channel name, id and integer status as read by Gson; any absent
 * key stays null.
 */
package auth.u16gw.vioce.room.helper

import com.google.gson.annotations.SerializedName

data class RoomStateInfo(
    @SerializedName("announcement")
    val announcement: String?,
    @SerializedName("channel_name")
    val channelName: String?,
    @SerializedName("room_id")
    val roomId: String?,
    @SerializedName("status")
    val status: Int?
)
