// Stands in for Tencent IM's com.tencent.imsdk.v2 API, which is not served in a usable version
// (only an old, native-only build): an in-process replacement. Only the members the SDK calls.
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
