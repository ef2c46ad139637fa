package auth.u16gw.vioce.room.rooms.panels

/**
 * 用于显示麦上麦下人数
 */
data class MicEntityNumData(
    val micNum: Int = 0,
    val onMicNum: Int = 0,
    val onlineCount: Int = 0
)
