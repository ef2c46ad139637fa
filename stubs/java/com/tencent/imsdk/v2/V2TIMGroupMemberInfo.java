// Stands in for Tencent IM's com.tencent.imsdk.v2 API, which is not served in a usable version
// (only an old, native-only build): an in-process replacement. Only the members the SDK calls.
package com.tencent.imsdk.v2;

// A group member as group events and group messages show it.
public class V2TIMGroupMemberInfo {
    private final String userID;
    private final String nickName;
    private final String faceURL;

    V2TIMGroupMemberInfo(String userID, String nickName, String faceURL) {
        this.userID = userID;
        this.nickName = nickName;
        this.faceURL = faceURL;
    }

    public String getUserID() {
        return userID;
    }
}
