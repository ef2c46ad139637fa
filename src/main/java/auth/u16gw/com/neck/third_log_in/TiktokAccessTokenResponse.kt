package auth.u16gw.com.neck.third_log_in

import com.google.gson.annotations.SerializedName

/**
 * The answer of TikTok's /v2/oauth/token/ exchange.
 */
data class TiktokAccessTokenResponse(
    @SerializedName("access_token") val accessToken: String? = null,
    @SerializedName("expires_in") val expiresIn: Long = 0,
    @SerializedName("open_id") val openId: String? = null,
    @SerializedName("refresh_token") val refreshToken: String? = null,
    @SerializedName("scope") val scope: String? = null,
    @SerializedName("token_type") val tokenType: String? = null
)
