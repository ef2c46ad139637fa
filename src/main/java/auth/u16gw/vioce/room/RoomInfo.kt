/*
 * Holds one room's data, mapped from JSON by Gson through the serialized names, plus unannotated
 * links to its parent RoomList, channel info and voice room detail. Role checks read the role from
 * the parent link and compare it with a companion constant.
 */
package auth.u16gw.vioce.room

import auth.u16gw.vioce.room.agora_sdk.VoiceRoomDetail

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Locale

data class RoomInfo(
    @SerializedName("online_number") val onlineNumber: Int?,
    @SerializedName("room_id") val roomId: String?,
    @SerializedName("room_name") val roomName: String?,
    @SerializedName("room_status")
    var roomStatus: Int?,
    var mRoomInfoParent: RoomList?,
    var chanelInfo: ChanelInfoItem?,
    var mVoiceRoomDetail: VoiceRoomDetail?,

) : Serializable {
    /**
     * True only when roomStatus equals 2; a null status gives false.
     */
    fun isOpen(): Boolean {
        return roomStatus != null && roomStatus == 2
    }

    fun isOw(): Boolean {
        // A missing parent or role becomes an empty string, so every role check is false.
        return OW == (mRoomInfoParent?.role ?: "").lowercase(
            Locale.getDefault()
        )
    }

    fun isAdmin(): Boolean {
        return ADMIN == (mRoomInfoParent?.role ?: "").lowercase(
            Locale.getDefault()
        )
    }

    fun isMember(): Boolean {
        return MEMBER == (mRoomInfoParent?.role ?: "").lowercase(
            Locale.getDefault()
        )
    }


    companion object {
        const val ADMIN = "admin"
        const val MEMBER = "member"
        const val OW = "ow"
    }
}
