// Stands in for Tencent IM's com.tencent.imsdk.v2 API, which is not served in a usable version
// (only an old, native-only build): an in-process replacement. Only the members the SDK calls.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// The groups and their members, as the server keeps them. Member events reach the group listeners
// of this process while the logged-in user is a member.
public class V2TIMGroupManager {
    static final int ERR_NOT_GROUP_MEMBER = 10007;
    static final int ERR_GROUP_NOT_FOUND = 10010;
    static final int ERR_ALREADY_GROUP_MEMBER = 10013;
    static final int ERR_GROUP_ID_IN_USE = 10025;

    private static final class Group {
        final String type;
        final String name;
        final Set<String> members = new LinkedHashSet<>();

        Group(String type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    private final Map<String, Group> groups = new HashMap<>();
    private int created;

    V2TIMGroupManager() {
    }

    // resultCode 0 for each group that exists, ERR_GROUP_NOT_FOUND for the others.
    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        if (V2TIMManager.getInstance().getLoginUser().isEmpty()) {
            V2TIMManager.fail(callback, V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<V2TIMGroupInfoResult> results = new ArrayList<>();
        synchronized (this) {
            for (String id : groupIDList) {
                results.add(groups.containsKey(id) ? new V2TIMGroupInfoResult(0, "")
                        : new V2TIMGroupInfoResult(ERR_GROUP_NOT_FOUND, "group not found: " + id));
            }
        }
        V2TIMManager.post(() -> callback.onSuccess(results));
    }

    synchronized boolean exists(String groupID) {
        return groups.containsKey(groupID);
    }

    synchronized boolean isMember(String groupID, String userID) {
        Group group = groups.get(groupID);
        return group != null && group.members.contains(userID);
    }

    // The creator becomes the first member; an empty id gets a new one.
    void create(String type, String groupID, String name, String owner, V2TIMValueCallback<String> callback) {
        String id;
        synchronized (this) {
            id = groupID == null || groupID.isEmpty() ? "@TGS#" + (++created) : groupID;
            if (groups.containsKey(id)) {
                V2TIMManager.fail(callback, ERR_GROUP_ID_IN_USE, "group id in use: " + id);
                return;
            }
            Group group = new Group(type, name);
            group.members.add(owner);
            groups.put(id, group);
        }
        V2TIMManager.post(() -> {
            for (V2TIMGroupListener l : V2TIMManager.getInstance().groupListeners) l.onGroupCreated(id);
            callback.onSuccess(id);
        });
    }

    // Adds userID to the group; 0, ERR_GROUP_NOT_FOUND or ERR_ALREADY_GROUP_MEMBER.
    int join(String groupID, String userID) {
        synchronized (this) {
            Group group = groups.get(groupID);
            if (group == null) return ERR_GROUP_NOT_FOUND;
            if (!group.members.add(userID)) return ERR_ALREADY_GROUP_MEMBER;
        }
        V2TIMGroupMemberInfo member = V2TIMManager.getInstance().memberInfo(userID);
        notifyMembers(groupID, l -> l.onMemberEnter(groupID, Collections.singletonList(member)));
        return 0;
    }

    // Removes userID from the group; false when it was no member.
    boolean quit(String groupID, String userID) {
        synchronized (this) {
            Group group = groups.get(groupID);
            if (group == null || !group.members.remove(userID)) return false;
        }
        V2TIMGroupMemberInfo member = V2TIMManager.getInstance().memberInfo(userID);
        notifyMembers(groupID, l -> l.onMemberLeave(groupID, member));
        return true;
    }

    private interface Event {
        void on(V2TIMGroupListener listener);
    }

    private void notifyMembers(String groupID, Event event) {
        if (!isMember(groupID, V2TIMManager.getInstance().getLoginUser())) return;
        V2TIMManager.post(() -> {
            for (V2TIMGroupListener l : V2TIMManager.getInstance().groupListeners) event.on(l);
        });
    }
}
