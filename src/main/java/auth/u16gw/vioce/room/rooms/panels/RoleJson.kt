/*
 * Holds a role entry parsed from JSON by Gson, with its color string turned into a color on
 * demand.
 */
package auth.u16gw.vioce.room.rooms.panels

import android.graphics.Color
import com.google.gson.annotations.SerializedName

data class RoleJson(
    @SerializedName("uid")
    val uid: String?,
    @SerializedName("chat_id")
    val chatId: Any?,
    @SerializedName("sourceColor")
    val sourceColor: String?,
    @SerializedName("rolename")
    val roleName: String?,
    @SerializedName("type")
    val type: String?,
    @SerializedName("role")
    var role: String? = null,
) {

    fun toColor(): Int? {
        return sourceColor?.let {
            // A null sourceColor gives null, while a string Color.parseColor rejects throws
            // IllegalArgumentException.
            Color.parseColor(it)
        }
    }
}
