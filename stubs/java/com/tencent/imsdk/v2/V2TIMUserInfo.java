// Stands in for Tencent IM's com.tencent.imsdk.v2 API, which is not served in a usable version
// (only an old, native-only build): an in-process replacement. Only the members the SDK calls.
package com.tencent.imsdk.v2;

// A user as a message shows its sender.
public class V2TIMUserInfo {
    String userID;
    String nickName;
    String faceURL;

    V2TIMUserInfo() {
    }

    V2TIMUserInfo(String userID, String nickName, String faceURL) {
        this.userID = userID;
        this.nickName = nickName;
        this.faceURL = faceURL;
    }
}
