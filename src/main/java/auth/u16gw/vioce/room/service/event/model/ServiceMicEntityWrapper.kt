package auth.u16gw.vioce.room.service.event.model

import auth.u16gw.vioce.room.rooms.panels.MicEntity
import com.google.gson.annotations.SerializedName

/**
 * @Description 麦位处理数据
 **/
data class ServiceMicEntityWrapper(
    @SerializedName("room_id")
    val roomId: String?,
    @SerializedName("online_count")
    val onlineCount: String?,
    @SerializedName("users")
    val users: List<MicEntity>?,
    var mCmdMsg: ServiceCmdMsg?,
)
