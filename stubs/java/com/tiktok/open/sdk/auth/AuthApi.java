// Stand-in for TikTok OpenSDK's AuthApi (a sign-in service: its app and servers can't be had here).
// authorize() answers whether the request could be sent; no TikTok app is there to answer it.
package com.tiktok.open.sdk.auth;

import android.app.Activity;

public class AuthApi {
    public enum AuthMethod { TikTokApp, ChromeTab }

    private final Activity activity;

    public AuthApi(Activity activity) {
        this.activity = activity;
    }

    public boolean authorize(AuthRequest request, AuthMethod authMethod) {
        return activity != null && request.clientKey != null;
    }
}
