// Stands in for Tencent IM's com.tencent.imsdk.v2 API, which is not served in a usable version
// (only an old, native-only build): an in-process replacement. Only the members the SDK calls.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

// Creates, sends and keeps messages. The history holds every message of every conversation, as the
// server would; a message reaches the listeners here when its receiver is the logged-in user, or
// when that user is a member of its group.
public class V2TIMMessageManager {
    static final int ERR_FILE_TRANS_UPLOAD_FAILED = 6008;

    private final List<V2TIMMessage> history = new ArrayList<>();
    private final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();

    V2TIMMessageManager() {
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.remove(listener);
    }

    public V2TIMMessage createTextMessage(String text) {
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_TEXT, new V2TIMTextElem(text));
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM, new V2TIMCustomElem(data));
    }

    public V2TIMMessage createImageMessage(String imagePath) {
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE, new V2TIMImageElem(imagePath));
    }

    public V2TIMMessage createVideoMessage(String videoFilePath, String type, int duration, String snapshotPath) {
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO,
                new V2TIMVideoElem(videoFilePath, type, duration, snapshotPath));
    }

    // Sends to receiver (one-to-one) or to groupID; returns the message id. An online-only message
    // is delivered but not kept in the history.
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority,
                              boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo,
                              V2TIMSendCallback<V2TIMMessage> callback) {
        return send(message, receiver, groupID, onlineUserOnly, callback);
    }

    String send(V2TIMMessage message, String receiver, String groupID, boolean onlineUserOnly,
                V2TIMValueCallback<V2TIMMessage> callback) {
        message.msgID = UUID.randomUUID().toString();
        V2TIMManager im = V2TIMManager.getInstance();
        String me = im.getLoginUser();
        boolean toGroup = groupID != null && !groupID.isEmpty();
        String media = message.mediaPath();
        int code = 0;
        String desc = null;
        if (me.isEmpty()) {
            code = V2TIMManager.ERR_SDK_NOT_LOGGED_IN;
            desc = "not logged in";
        } else if (!toGroup && (receiver == null || receiver.isEmpty())) {
            code = V2TIMManager.ERR_INVALID_PARAMETERS;
            desc = "no receiver";
        } else if (toGroup && !V2TIMManager.getGroupManager().isMember(groupID, me)) {
            code = V2TIMGroupManager.ERR_NOT_GROUP_MEMBER;
            desc = "not a member of group " + groupID;
        } else if (media != null && !V2TIMElem.isFile(media)) {
            code = ERR_FILE_TRANS_UPLOAD_FAILED;
            desc = "file not found: " + media;
        }
        if (code != 0) {
            V2TIMManager.fail(callback, code, desc);
            return message.msgID;
        }
        String[] profile = im.profile(me);
        stamp(message, me, profile[0], profile[1], toGroup ? null : receiver, toGroup ? groupID : null, !onlineUserOnly);
        V2TIMManager.post(() -> {
            if (media != null && callback instanceof V2TIMSendCallback) {
                ((V2TIMSendCallback<?>) callback).onProgress(100);
            }
            callback.onSuccess(message);
        });
        // A group message is not handed back to its sender; a one-to-one message to oneself is.
        if (!toGroup) deliver(message);
        return message.msgID;
    }

    void stamp(V2TIMMessage message, String sender, String nickName, String faceUrl, String receiver,
               String groupID, boolean keep) {
        message.timestamp = System.currentTimeMillis() / 1000;
        message.sender = sender;
        message.nickName = nickName;
        message.faceUrl = faceUrl;
        message.receiver = receiver;
        message.groupID = groupID;
        if (!keep) return;
        synchronized (history) {
            message.seq = history.size() + 1;
            history.add(message);
        }
    }

    // Hands a message to the listeners of this process when the logged-in user receives it.
    void deliver(V2TIMMessage message) {
        V2TIMManager im = V2TIMManager.getInstance();
        String me = im.getLoginUser();
        if (me.isEmpty()) return;
        boolean mine = message.groupID != null
                ? V2TIMManager.getGroupManager().isMember(message.groupID, me) : me.equals(message.receiver);
        if (!mine) return;
        V2TIMManager.post(() -> {
            for (V2TIMAdvancedMsgListener l : listeners) l.onRecvNewMessage(message);
            im.notifySimpleListeners(message);
        });
    }

    // reader has read the one-to-one messages sender sent it; the sender, when logged in here,
    // gets the read receipt.
    void markRead(String reader, String sender) {
        synchronized (history) {
            for (V2TIMMessage m : history) {
                if (m.groupID == null && sender.equals(m.sender) && reader.equals(m.receiver)) m.peerRead = true;
            }
        }
        if (!sender.equals(V2TIMManager.getInstance().getLoginUser())) return;
        List<V2TIMMessageReceipt> receipts =
                Collections.singletonList(new V2TIMMessageReceipt(reader, System.currentTimeMillis() / 1000));
        V2TIMManager.post(() -> {
            for (V2TIMAdvancedMsgListener l : listeners) l.onRecvC2CReadReceipt(receipts);
        });
    }

    // The option.getCount() messages before option.getLastMsg() (or the newest) of the chat with
    // option.getUserID() or of group option.getGroupID(), newest first.
    public void getHistoryMessageList(V2TIMMessageListGetOption option, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        String me = V2TIMManager.getInstance().getLoginUser();
        if (me.isEmpty()) {
            V2TIMManager.fail(callback, V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        String groupID = option.getGroupID();
        String peer = option.getUserID();
        long before = option.getLastMsg() == null ? Long.MAX_VALUE : option.getLastMsg().seq;
        List<V2TIMMessage> page = new ArrayList<>();
        synchronized (history) {
            for (int i = history.size() - 1; i >= 0 && page.size() < option.getCount(); i--) {
                V2TIMMessage m = history.get(i);
                boolean inChat = groupID != null && !groupID.isEmpty() ? groupID.equals(m.groupID)
                        : m.groupID == null && (me.equals(m.sender) && m.receiver.equals(peer)
                        || m.sender.equals(peer) && me.equals(m.receiver));
                if (m.seq < before && inChat) page.add(m);
            }
        }
        V2TIMManager.post(() -> callback.onSuccess(page));
    }

    public void findMessages(List<String> messageIDList, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        List<V2TIMMessage> found = new ArrayList<>();
        synchronized (history) {
            for (String id : messageIDList) {
                for (V2TIMMessage m : history) {
                    if (m.msgID.equals(id)) found.add(m);
                }
            }
        }
        V2TIMManager.post(() -> callback.onSuccess(found));
    }
}
