/*
 * Gson model of a command message whose helpers read the user_status and is_success codes. mType
 * and isOwn carry no annotation, so Gson maps them by their field names.
 */
package auth.u16gw.vioce.room.service.event.model

import com.google.gson.annotations.SerializedName

data class ServiceCmdMsg(
    @SerializedName("checkRole") val checkRole: List<String>?,
    @SerializedName("content") val content: String?,
    @SerializedName("uid") var uid: Int?,
    @SerializedName("operateUid") var operateUid: Int? = 0,
    @SerializedName("user_status") val userStatus: Int? = 0,
    @SerializedName("chat_id") val chatId: String? = null,
    @SerializedName("is_success") val isSuccess: String? = null,
    var mType: String? ="",
    var isOwn: Boolean?
) {


    /**
     * True only for user_status 1, while status 2 is the apply case below.
     */
    fun isMicUp() : Boolean{
        return userStatus !=null && userStatus == 1
    }

    fun isMicActionStart() : Boolean{
        // is_success is a string, so only exactly "0" counts and null gives false.
        return isSuccess == "0"
    }


    fun isMicActionOver() : Boolean{
        return isSuccess == "1"
    }


    fun isMicApply() : Boolean{
        return userStatus !=null && userStatus == 2
    }

}
