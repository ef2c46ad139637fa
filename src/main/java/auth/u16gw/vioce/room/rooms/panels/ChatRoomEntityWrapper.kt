/*
 * Gson shape of a chat list response: room id, total and messages; isHistory defaults to false.
 */
package auth.u16gw.vioce.room.rooms.panels

import com.google.gson.annotations.SerializedName

data class ChatRoomEntityWrapper(
    @SerializedName("room_id") val roomId: String?,
    @SerializedName("total") val total: Int?,
    @SerializedName("list") val list: List<ChatRoomEntity>?,
    var isHistory: Boolean = false
)
