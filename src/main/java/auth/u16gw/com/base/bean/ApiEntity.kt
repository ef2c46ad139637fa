package auth.u16gw.com.base.bean

import com.google.gson.annotations.SerializedName

/**
 * /api's data: the root later requests go to, and the agreement text of the first launch.
 */
data class ApiEntity(
    @SerializedName("url") val url: String? = null,
    @SerializedName("protocol") val protocol: String? = null
)
