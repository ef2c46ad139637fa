package auth.u16gw.com.body.tribute.sub_page.profile

import com.google.gson.annotations.SerializedName

/**
 * A profile row. id picks what a tap does ("1" to "5", else a link of the given type and url).
 */
data class UserProfileFun(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("description")
    var description: String? = null,
    @SerializedName("images")
    val images: String? = null,
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("type")
    val type: String? = null) {

    /**
     * The params a link carries, so the page knows which row opened it.
     */
    fun toMap(): Map<String, Any> = mapOf("id" to (id ?: ""))
}
