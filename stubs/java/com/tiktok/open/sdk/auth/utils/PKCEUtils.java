// Stand-in for TikTok OpenSDK's PKCEUtils (a sign-in service that can't be had here): a PKCE code
// verifier, 32 random bytes in unpadded URL-safe Base64 (43 characters, RFC 7636).
package com.tiktok.open.sdk.auth.utils;

import android.util.Base64;

import java.security.SecureRandom;

public class PKCEUtils {
    public static String generateCodeVerifier() {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
