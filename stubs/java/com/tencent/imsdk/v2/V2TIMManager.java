// Stands in for Tencent IM's com.tencent.imsdk.v2 API, which is not served in a usable version
// (only an old, native-only build): an in-process replacement. Only the members the SDK calls.
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

// The SDK entry: init, login state and profile, listeners, one-to-one sends, groups. Results and
// events are posted to the main looper, as the SDK calls back.
//
// Server side. One process holds one logged-in user; other users (peers) and the backend act
// through these calls, as the IM server would:
//   serverSendMessage(msg, senderID, nickName, faceUrl, receiverUserID, groupID): String
//       sends msg (made with getMessageManager().createXxxMessage) from senderID to
//       receiverUserID, or to groupID when that is not empty. It is kept in the history and
//       reaches the listeners here when the logged-in user is the receiver or a group member.
//       Returns the message id, or null when the group does not exist.
//   serverMarkRead(readerID, senderID): readerID has read what senderID sent it; senderID's
//       messages answer isPeerRead() true, and senderID, when logged in here, gets
//       onRecvC2CReadReceipt.
//   serverJoinGroup(groupID, userID), serverQuitGroup(groupID, userID): boolean
//       userID enters or leaves the group (onMemberEnter / onMemberLeave to its members here);
//       false when the group does not exist or nothing changed.
//   serverKickOffline(userID): userID logs in on another device; when it is the user logged in
//       here, it is logged out and the SDK listeners get onKickedOffline.
public final class V2TIMManager {
    static final int ERR_SDK_NOT_INITIALIZED = 6013;
    static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;

    private static final V2TIMManager instance = new V2TIMManager();
    private static final V2TIMMessageManager messageManager = new V2TIMMessageManager();
    private static final V2TIMGroupManager groupManager = new V2TIMGroupManager();

    private volatile int sdkAppID;
    private volatile boolean initialised;
    private volatile String loginUser = "";
    private final Map<String, String[]> profiles = new HashMap<>();
    private final List<V2TIMSDKListener> sdkListeners = new CopyOnWriteArrayList<>();
    private final List<V2TIMSimpleMsgListener> simpleListeners = new CopyOnWriteArrayList<>();
    final List<V2TIMGroupListener> groupListeners = new CopyOnWriteArrayList<>();

    private V2TIMManager() {
    }

    public static V2TIMManager getInstance() {
        return instance;
    }

    public static V2TIMMessageManager getMessageManager() {
        return messageManager;
    }

    public static V2TIMGroupManager getGroupManager() {
        return groupManager;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static void fail(V2TIMCallback callback, int code, String desc) {
        post(() -> callback.onError(code, desc));
    }

    static void fail(V2TIMValueCallback<?> callback, int code, String desc) {
        post(() -> callback.onError(code, desc));
    }

    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config) {
        this.sdkAppID = sdkAppID;
        initialised = true;
        post(() -> {
            for (V2TIMSDKListener l : sdkListeners) {
                l.onConnecting();
                l.onConnectSuccess();
            }
        });
        return true;
    }

    public void unInitSDK() {
        initialised = false;
        loginUser = "";
    }

    public void addIMSDKListener(V2TIMSDKListener listener) {
        if (!sdkListeners.contains(listener)) sdkListeners.add(listener);
    }

    public void removeIMSDKListener(V2TIMSDKListener listener) {
        sdkListeners.remove(listener);
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (!initialised) {
            fail(callback, ERR_SDK_NOT_INITIALIZED, "sdk not initialized");
        } else if (userID == null || userID.isEmpty() || userSig == null || userSig.isEmpty()) {
            fail(callback, ERR_INVALID_PARAMETERS, "userID or userSig is empty");
        } else {
            loginUser = userID;
            post(callback::onSuccess);
        }
    }

    public void logout(V2TIMCallback callback) {
        loginUser = "";
        post(callback::onSuccess);
    }

    // The logged-in user, "" when none.
    public String getLoginUser() {
        return loginUser;
    }

    // Sets the nickname and face url (those not null) that the user's messages carry.
    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        String me = loginUser;
        if (me.isEmpty()) {
            fail(callback, ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        synchronized (profiles) {
            String[] profile = profile(me);
            profiles.put(me, new String[]{info.nickName != null ? info.nickName : profile[0],
                    info.faceURL != null ? info.faceURL : profile[1]});
        }
        post(callback::onSuccess);
    }

    // {nickname, face url} of a user ({null, null} when it set none).
    String[] profile(String userID) {
        synchronized (profiles) {
            String[] profile = profiles.get(userID);
            return profile != null ? profile : new String[2];
        }
    }

    V2TIMGroupMemberInfo memberInfo(String userID) {
        String[] profile = profile(userID);
        return new V2TIMGroupMemberInfo(userID, profile[0], profile[1]);
    }

    public void addSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        if (!simpleListeners.contains(listener)) simpleListeners.add(listener);
    }

    public void removeSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        simpleListeners.remove(listener);
    }

    void notifySimpleListeners(V2TIMMessage m) {
        int type = m.getElemType();
        if (type != V2TIMMessage.V2TIM_ELEM_TYPE_TEXT && type != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) return;
        boolean text = type == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT;
        for (V2TIMSimpleMsgListener l : simpleListeners) {
            if (m.groupID == null) {
                V2TIMUserInfo sender = new V2TIMUserInfo(m.sender, m.nickName, m.faceUrl);
                if (text) l.onRecvC2CTextMessage(m.msgID, sender, m.getTextElem().getText());
                else l.onRecvC2CCustomMessage(m.msgID, sender, m.getCustomElem().getData());
            } else {
                V2TIMGroupMemberInfo sender = new V2TIMGroupMemberInfo(m.sender, m.nickName, m.faceUrl);
                if (text) l.onRecvGroupTextMessage(m.msgID, m.groupID, sender, m.getTextElem().getText());
                else l.onRecvGroupCustomMessage(m.msgID, m.groupID, sender, m.getCustomElem().getData());
            }
        }
    }

    public String sendC2CTextMessage(String text, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        return messageManager.send(messageManager.createTextMessage(text), userID, null, false, callback);
    }

    public String sendC2CCustomMessage(byte[] customData, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        return messageManager.send(messageManager.createCustomMessage(customData), userID, null, false, callback);
    }

    // Creates a group with the logged-in user as its member; answers the group id.
    public void createGroup(String groupType, String groupID, String groupName, V2TIMValueCallback<String> callback) {
        String me = loginUser;
        if (me.isEmpty()) fail(callback, ERR_SDK_NOT_LOGGED_IN, "not logged in");
        else groupManager.create(groupType, groupID, groupName, me, callback);
    }

    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        String me = loginUser;
        int code = me.isEmpty() ? ERR_SDK_NOT_LOGGED_IN : groupManager.join(groupID, me);
        if (code == 0) post(callback::onSuccess);
        else fail(callback, code, code == ERR_SDK_NOT_LOGGED_IN ? "not logged in"
                : code == V2TIMGroupManager.ERR_GROUP_NOT_FOUND ? "group not found: " + groupID
                : "already a member of " + groupID);
    }

    public void addGroupListener(V2TIMGroupListener listener) {
        if (!groupListeners.contains(listener)) groupListeners.add(listener);
    }

    public void removeGroupListener(V2TIMGroupListener listener) {
        groupListeners.remove(listener);
    }

    // Server side (see the top of this file).
    public String serverSendMessage(V2TIMMessage msg, String senderID, String nickName, String faceUrl,
                                    String receiverUserID, String groupID) {
        boolean toGroup = groupID != null && !groupID.isEmpty();
        if (toGroup && !groupManager.exists(groupID)) return null;
        msg.msgID = UUID.randomUUID().toString();
        messageManager.stamp(msg, senderID, nickName, faceUrl, toGroup ? null : receiverUserID,
                toGroup ? groupID : null, true);
        messageManager.deliver(msg);
        return msg.msgID;
    }

    public void serverMarkRead(String readerID, String senderID) {
        messageManager.markRead(readerID, senderID);
    }

    public boolean serverJoinGroup(String groupID, String userID) {
        return groupManager.join(groupID, userID) == 0;
    }

    public boolean serverQuitGroup(String groupID, String userID) {
        return groupManager.quit(groupID, userID);
    }

    public void serverKickOffline(String userID) {
        if (!userID.equals(loginUser)) return;
        loginUser = "";
        post(() -> {
            for (V2TIMSDKListener l : sdkListeners) l.onKickedOffline();
        });
    }
}
