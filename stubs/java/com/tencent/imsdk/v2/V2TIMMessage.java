// Stands in for Tencent IM's com.tencent.imsdk.v2 API, which is not served in a usable version
// (only an old, native-only build): an in-process replacement. Only the members the SDK calls.
package com.tencent.imsdk.v2;

// One message. Sending (or the server side of V2TIMManager) stamps its id, time, sender and
// conversation: receiver for a one-to-one message, groupID for a group message.
public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
    public static final int V2TIM_ELEM_TYPE_VIDEO = 5;
    public static final int V2TIM_PRIORITY_NORMAL = 2;

    private final int elemType;
    private final V2TIMElem elem;
    String msgID;
    long timestamp;
    String sender;
    String nickName;
    String faceUrl;
    String receiver;
    String groupID;
    boolean needReadReceipt;
    boolean peerRead;
    long seq;
    private String cloudCustomData;

    V2TIMMessage(int elemType, V2TIMElem elem) {
        this.elemType = elemType;
        this.elem = elem;
    }

    public String getMsgID() {
        return msgID;
    }

    // Seconds.
    public long getTimestamp() {
        return timestamp;
    }

    public String getSender() {
        return sender;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    // The other user of a one-to-one message; null for a group message.
    public String getUserID() {
        if (groupID != null) return null;
        return isSelf() ? receiver : sender;
    }

    public String getGroupID() {
        return groupID;
    }

    public boolean isSelf() {
        return sender != null && sender.equals(V2TIMManager.getInstance().getLoginUser());
    }

    // True once the receiver has read this one-to-one message.
    public boolean isPeerRead() {
        return peerRead;
    }

    public void setNeedReadReceipt(boolean needReadReceipt) {
        this.needReadReceipt = needReadReceipt;
    }

    // Extra data the server may attach (V2TIMManager.serverSendMessage).
    public String getCloudCustomData() {
        return cloudCustomData;
    }

    public void setCloudCustomData(String cloudCustomData) {
        this.cloudCustomData = cloudCustomData;
    }

    public int getElemType() {
        return elemType;
    }

    public V2TIMTextElem getTextElem() {
        return elemType == V2TIM_ELEM_TYPE_TEXT ? (V2TIMTextElem) elem : null;
    }

    public V2TIMCustomElem getCustomElem() {
        return elemType == V2TIM_ELEM_TYPE_CUSTOM ? (V2TIMCustomElem) elem : null;
    }

    public V2TIMImageElem getImageElem() {
        return elemType == V2TIM_ELEM_TYPE_IMAGE ? (V2TIMImageElem) elem : null;
    }

    public V2TIMVideoElem getVideoElem() {
        return elemType == V2TIM_ELEM_TYPE_VIDEO ? (V2TIMVideoElem) elem : null;
    }

    // The media file a send uploads, null for text and custom messages.
    String mediaPath() {
        if (elemType == V2TIM_ELEM_TYPE_IMAGE) return getImageElem().path();
        if (elemType == V2TIM_ELEM_TYPE_VIDEO) return getVideoElem().path();
        return null;
    }
}
