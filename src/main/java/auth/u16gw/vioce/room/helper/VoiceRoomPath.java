/*
 * Holds the relative request paths used by the voice room: room and channel lists, tokens, room
 * state sync, room, mic and admin actions, channel passwords, join, details, chat history and
 * sending, online users, heartbeat and logging. Each is a public static final String, so callers
 * read them without an instance.
 */
package auth.u16gw.vioce.room.helper;

public class VoiceRoomPath {
    //---------------------聊天室-----------------
    public static final String VOICE_USER_INFO = "/voiceuserinfo";
    public static final String ROOM_LIST = "/roomlist";
    public static final String GET_TOKENS = "/getTokens";
    public static final String SYNC_ROOM_STATE = "/syncRoomState";//房间状态
    public static final String ROOM_ACTION = "/roomAction";
    public static final String MIC_ACTION = "/micAction";//上麦下麦闭麦解麦
    public static final String CHANNEL_LIST = "/channellist";
    public static final String VERIFY_CHANNEL_PASSWORD = "/verifyChannelPassword";
    public static final String JOIN_SUCCESS = "/joinSuccess";
    public static final String ROOM_DETAIL = "/roomDetail";//房间详情
    /**
     * HEART_BEAT and HEARTBEAT hold the same path, so either name reaches it.
     */
    public static final String HEART_BEAT = "/heartbeat";
    public static final String CHAT_HISTORY = "/getChatHistorys";
    public static final String ROOM_ON_LINE_USERS = "/roomOnlineUsers";
    public static final String CHANNEL_ON_LINE_USERS = "/channelOnlineUsers";
    public static final String SEND_CHAT = "/sendChat";

    public static final String HEARTBEAT = "/heartbeat";
    public static final String GET_ROOM_INFO = "/getRoomInfo";
    public static final String ADMIN_ACTION = "/adminAction";
    /**
     * The concatenation gives a path starting with two slashes.
     */
    public static final String ROOM_ON_LINE_USERS2 = "/"+"/onlineUsers";

    //日志
    public static final String RV_LOG = "/jtlog";
}
