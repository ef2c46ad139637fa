/*
 * Gson model of auto-offline status: a triggered flag and affected user ids.
 */
package auth.u16gw.vioce.room.helper

import com.google.gson.annotations.SerializedName

data class AutoOffline(
    @SerializedName("triggered")
    val triggered: Boolean?,
    @SerializedName("uids")
    val uids: List<String?>?
)
