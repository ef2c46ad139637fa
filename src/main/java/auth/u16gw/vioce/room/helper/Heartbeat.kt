/*
 * Gson model of a heartbeat reply with nullable interval, mic sync, states, room summary, tokens
 * and auto-offline fields. lastTime defaults to the creation time in milliseconds; the no-arg
 * constructor lets Gson set it too, as Gson skips constructors only when a class has no no-arg one.
 */
package auth.u16gw.vioce.room.helper

import com.google.gson.annotations.SerializedName

data class Heartbeat(
    @SerializedName("auto_offline")
    val autoOffline: AutoOffline?,
    @SerializedName("heartbeat_interval")
    val heartbeatInterval: Int?,
    @SerializedName("mic_sync")
    val micSync: MicSync?,
    @SerializedName("online_state")
    val onlineState: Int?,
    @SerializedName("room_summary")
    val roomSummary: RoomSummary?,
    @SerializedName("user_state")
    val userState: UserState?,
    @SerializedName("get_token")
    val token: HeartbeatToken?,
    var lastTime: Long = System.currentTimeMillis()
) {
    constructor() : this(null, null, null, null, null, null, null)
}
