/*
 * Holds a channel id, its online count and the OnLineItem list read from the "users" key.
 */
package auth.u16gw.vioce.room

import com.google.gson.annotations.SerializedName

data class OnLineItemWrapper(
    @SerializedName("channel_id")
    val channelId: Int?,
    @SerializedName("online_count")
    val onlineCount: Int?,
    @SerializedName("users")
    val users: List<OnLineItem>
)
