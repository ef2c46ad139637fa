/*
 * Gson shape of a room's seat list response; the online count arrives as a string.
 */
package auth.u16gw.vioce.room.rooms.panels

import com.google.gson.annotations.SerializedName

data class MicEntityWrapper(
    @SerializedName("room_id") val roomId: String?,
    @SerializedName("online_count") val onlineCount: String?,
    @SerializedName("users") val users: MutableList<MicEntity>?
)
