package auth.u16gw.com.neck.common_util.ads

import com.google.gson.annotations.SerializedName

/**
 * Pairs an event name with its Adjust token; Gson fills both from the JSON keys name and token.
 */
data class AdjustTokenBean(
    @SerializedName("name")
    val name: String,
    @SerializedName("token")
    val token: String
) {
    override fun toString(): String {
        return "AdjustTokenBean(name='$name', token='$token')"
    }
}
