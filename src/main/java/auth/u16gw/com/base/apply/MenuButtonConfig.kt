package auth.u16gw.com.base.apply

import com.google.gson.annotations.SerializedName

/**
 * A user-centre tab from /config's "menu": the page id, and status -1 to hide it.
 */
class MenuButtonConfig(
    @SerializedName("id") private val id: Int,
    @SerializedName("status") private val status: Int = 0
) {
    fun getId(): Int = id

    fun isOnHide(): Boolean = status == -1
}
