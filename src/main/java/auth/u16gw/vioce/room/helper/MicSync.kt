/*
 * Gson model of mic sync: client and server status codes and an is_sync flag.
 */
package auth.u16gw.vioce.room.helper

import com.google.gson.annotations.SerializedName

data class MicSync(
    @SerializedName("client_status")
    val clientStatus: Int?,
    @SerializedName("is_sync")
    val isSync: Boolean?,
    @SerializedName("server_status")
    val serverStatus: Int?
)
