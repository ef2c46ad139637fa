package auth.u16gw.vioce.room.rooms.panels

/**
 * 位置数据集合
 */
data class MicEntityData(
    var data: List<MicEntity>? = null,
    //是否需要刷新UI
    var refresh: Boolean = false,
    var isApplyState: Boolean = false
)
