// Stands in for Tencent IM's com.tencent.imsdk.v2 API, which is not served in a usable version
// (only an old, native-only build): an in-process replacement. Only the members the SDK calls.
package com.tencent.imsdk.v2;

import java.util.List;
import java.util.Map;

// Events of the groups the logged-in user is a member of.
public abstract class V2TIMGroupListener {
    public void onGroupCreated(String groupID) {
    }

    public void onGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser) {
    }

    public void onGroupRecycled(String groupID, V2TIMGroupMemberInfo opUser) {
    }

    public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {
    }

    public void onMemberLeave(String groupID, V2TIMGroupMemberInfo member) {
    }

    public void onMemberInvited(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
    }

    public void onMemberKicked(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
    }

    public void onGroupInfoChanged(String groupID, List<V2TIMGroupChangeInfo> changeInfos) {
    }

    public void onAllGroupMembersMuted(String groupID, boolean isMute) {
    }

    public void onMemberMarkChanged(String groupID, List<String> memberIDList, int markType, boolean enableMark) {
    }

    public void onReceiveJoinApplication(String groupID, V2TIMGroupMemberInfo member, String opReason) {
    }

    public void onApplicationProcessed(String groupID, V2TIMGroupMemberInfo opUser, boolean isAgreeJoin, String opReason) {
    }

    public void onGrantAdministrator(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
    }

    public void onRevokeAdministrator(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
    }

    public void onQuitFromGroup(String groupID) {
    }

    public void onReceiveRESTCustomData(String groupID, byte[] customData) {
    }

    public void onGroupAttributeChanged(String groupID, Map<String, String> groupAttributeMap) {
    }

    public void onTopicCreated(String groupID, String topicID) {
    }

    public void onTopicDeleted(String groupID, List<String> topicIDList) {
    }

    public void onTopicInfoChanged(String groupID, V2TIMTopicInfo topicInfo) {
    }

    public void onGroupCounterChanged(String groupID, String key, long newValue) {
    }
}
