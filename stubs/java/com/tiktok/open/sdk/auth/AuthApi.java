// Stand-in for TikTok OpenSDK's AuthApi (a sign-in service: its app and servers can't be had here).
// authorize() answers as the TikTok app would: the TikTok account on this device (the sign-in
// stand-in's) grants the request, and the request's redirect URI is opened with a one-time
// authorization code. TikTok's token server (its stand-in is in stubs/backend) redeems the code
// through redeem() for that account's open id.
package com.tiktok.open.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import signin.SignInService;

public class AuthApi {
    public enum AuthMethod { TikTokApp, ChromeTab }

    /** Codes given and not yet redeemed: code to {open id, code verifier, client key}. */
    private static final Map<String, String[]> codes = new HashMap<>();

    private final Activity activity;

    public AuthApi(Activity activity) {
        this.activity = activity;
    }

    public boolean authorize(AuthRequest request, AuthMethod authMethod) {
        if (activity == null || request.clientKey == null) return false;
        String code = UUID.randomUUID().toString().replace("-", "");
        synchronized (codes) {
            codes.put(code, new String[]{SignInService.signIn("TikTok").openId, request.codeVerifier, request.clientKey});
        }
        Uri answer = Uri.parse(request.redirectUri).buildUpon()
                .appendQueryParameter("code", code).appendQueryParameter("scopes", request.scope).build();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, answer).setPackage(activity.getPackageName()));
        return true;
    }

    /** The answer the redirect carries; null when the intent is not an answer to redirectUrl. */
    public AuthResponse getAuthResponseFromIntent(Intent intent, String redirectUrl) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null || !data.toString().startsWith(redirectUrl)) return null;
        return new AuthResponse(data.getQueryParameter("code"));
    }

    /** The server's side: the open id a code was given for, once, with its verifier and client key. */
    public static String redeem(String code, String codeVerifier, String clientKey) {
        synchronized (codes) {
            String[] given = codes.get(code);
            if (given == null || !given[1].equals(codeVerifier) || !given[2].equals(clientKey)) return null;
            codes.remove(code);
            return given[0];
        }
    }
}
