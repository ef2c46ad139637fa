/*
 * Gson-mapped room group whose role string RoomInfo reads through its parent link for its role
 * checks.
 */
package auth.u16gw.vioce.room

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class RoomList(
    @SerializedName("announcement") val announcement: String?,
    @SerializedName("list") val list: List<RoomInfo>?,
    @SerializedName("logo") val logo: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("role") val role: String?
) : Serializable
