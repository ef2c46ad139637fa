package com.example.myims

import android.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * A user sig made on the device from the app's secret key, for when the server gives none:
 * "appId:userId:time" signed with HMAC-SHA256.
 */
object GenerateTestUserSig {

    @JvmStatic
    fun genTestUserSig(sdkAppId: Int, userId: String, secretKey: String): String {
        val content = "$sdkAppId:$userId:${System.currentTimeMillis() / 1000}"
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(secretKey.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        val sign = Base64.encodeToString(mac.doFinal(content.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
        return Base64.encodeToString("$content:$sign".toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
    }
}
