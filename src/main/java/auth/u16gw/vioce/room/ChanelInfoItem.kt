/*
 * Holds one channel read by Gson from snake_case keys, plus unannotated room, token and position
 * fields.
 */
package auth.u16gw.vioce.room

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializing also needs any non-null currentRooList to be Serializable.
 */
data class ChanelInfoItem(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("is_password")
    var isPassword: Boolean?,
    @SerializedName("logo")
    val logo: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("online_number")
    val onlineNumber: Int?,
    var currentRooList:RoomList?,
    var accessToken:String ="",
    var pos: Int = -1,
) : Serializable
