/*
 * Gson maps each queue entry by the serialized names; every field is nullable, so keys missing
 * from the JSON become null.
 */
package auth.u16gw.vioce.room.agora_sdk

import com.google.gson.annotations.SerializedName

data class MicQueue(
    @SerializedName("mic_status")
    val micStatus: Int?,
    @SerializedName("nickname")
    val nickname: String?,
    @SerializedName("order")
    val order: Int?,
    @SerializedName("role")
    val role: String?,
    @SerializedName("role_name")
    val roleName: String?,
    @SerializedName("status")
    val status: String?,
    @SerializedName("uid")
    val uid: Int?
)
