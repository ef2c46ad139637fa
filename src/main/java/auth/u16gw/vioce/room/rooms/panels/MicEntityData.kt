package auth.u16gw.vioce.room.rooms.panels

/**
 * 位置数据集合
 */
data class MicEntityData(
    var ls: MutableList<MicEntity>? = null,
    //是否需要刷新UI
    var toRefresh: Boolean = false
)
