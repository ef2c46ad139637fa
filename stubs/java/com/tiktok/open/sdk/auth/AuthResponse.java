// Stand-in for TikTok OpenSDK's AuthResponse (a sign-in service that can't be had here): the
// authorization code an answer carries.
package com.tiktok.open.sdk.auth;

public class AuthResponse {
    public final String authCode;

    public AuthResponse(String authCode) {
        this.authCode = authCode;
    }
}
