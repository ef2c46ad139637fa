/*
 * Holds three room counts that Gson parses from mic_count, online_count and seat_count; each may
 * be null.
 */
package auth.u16gw.vioce.room.helper

import com.google.gson.annotations.SerializedName

data class RoomSummary(
    @SerializedName("mic_count")
    val micCount: Int?,
    @SerializedName("online_count")
    val onlineCount: Int?,
    @SerializedName("seat_count")
    val seatCount: Int?
)
