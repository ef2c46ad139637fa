// Stand-in for TikTok's OAuth token endpoint (a sign-in service's server, which can't be had here),
// served on the backend stand-in's port, where the host manifest's tiktokTokenUrl points. A code the
// TikTok app stand-in gave (AuthApi.authorize) is exchanged once, with its code verifier and client
// key, for an access token and the account's open id; anything else is refused as TikTok does.
package backend

import com.google.gson.Gson
import com.tiktok.open.sdk.auth.AuthApi
import java.net.URLDecoder
import java.util.UUID

internal fun Backend.installTikTok() {
    server.createContext("/v2/oauth/token/") { exchange ->
        exchange.use {
            val form = it.requestBody.readBytes().toString(Charsets.UTF_8).split('&').filter { p -> p.contains('=') }
                .associate { p -> URLDecoder.decode(p.substringBefore('='), "UTF-8") to URLDecoder.decode(p.substringAfter('='), "UTF-8") }
            val openId = if (form["grant_type"] != "authorization_code") null
                else AuthApi.redeem(form["code"], form["code_verifier"], form["client_key"])
            val answer = if (openId == null) {
                mapOf("error" to "invalid_grant", "error_description" to "Authorization code is expired or invalid.", "log_id" to UUID.randomUUID().toString())
            } else {
                mapOf("access_token" to "act.${UUID.randomUUID()}", "expires_in" to 86400, "open_id" to openId,
                    "refresh_token" to "rft.${UUID.randomUUID()}", "scope" to "user.info.basic", "token_type" to "Bearer")
            }
            val bytes = Gson().toJson(answer).toByteArray(Charsets.UTF_8)
            it.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            it.sendResponseHeaders(200, bytes.size.toLong())
            it.responseBody.write(bytes)
        }
    }
}
