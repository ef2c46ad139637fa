// Stands in for Tencent IM's com.tencent.imsdk.v2 API, which is not served in a usable version
// (only an old, native-only build): an in-process replacement. Only the members the SDK calls.
package com.tencent.imsdk.v2;

// Connection events of the SDK (initSDK reports connecting, then connected).
public abstract class V2TIMSDKListener {
    public void onConnecting() {
    }

    public void onConnectSuccess() {
    }

    public void onConnectFailed(int code, String error) {
    }

    public void onKickedOffline() {
    }

    public void onUserSigExpired() {
    }
}
