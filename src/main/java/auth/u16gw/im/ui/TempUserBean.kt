/*
 * Holds a chat user's chatId, nick and uid, read from JSON keys of the same names; toString puts
 * each field on its own line.
 */
package auth.u16gw.im.ui

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class TempUserBean(
    @SerializedName("chatId")
    val chatId: String?,
    @SerializedName("nick")
    val nick: String?,
    @SerializedName("uid")
    val uid: String?
) : Serializable{
    override fun toString(): String {
        return "chatId="+chatId+",\n nick="+nick+",\n uid="+uid
    }
}
