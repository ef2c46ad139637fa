/*
 * Holds a voice room's state as parsed by Gson, plus local join and polling flags. Role and mute
 * queries prefer the attached heartbeat's user state and fall back to the room's own fields;
 * onCopyMute updates both together.
 */
package auth.u16gw.vioce.room.agora_sdk

import auth.u16gw.vioce.room.helper.Heartbeat
import com.google.gson.annotations.SerializedName
import java.util.Locale

data class VoiceRoomDetail(
	@SerializedName("announcement") val announcement: String?, // 房间公告
	@SerializedName("channel_id") val channelId: Int?, // 声网频道号
	@SerializedName("channel_logo") val channelLogo: String?, // 房间封面
	@SerializedName("channel_name") val channelName: String?, // 房间主题
	@SerializedName("mic_count") val micCount: Int?, // 拥有麦位
	@SerializedName("mic_queue") val micQueue: List<MicQueue?>?, // 麦位对象
	@SerializedName("room_id") val roomId: String?, // 房间号
	@SerializedName("im_token") val imToken: String?,
	@SerializedName("role") var role: String?, // 个人身份
	@SerializedName("ow_id") var owId: String?, // 房主身份
	@SerializedName("status") var status: String?, // 房间状态
	@SerializedName("room_name") val roomName: String?,
	@SerializedName("rtc_token") val rtcToken: String?,
	@SerializedName("rtm_token") val rtmToken: String?,
	var isJoinRoom: Boolean = false, // 是否进入房间
	var isJoinIm: Boolean = false, // 是否连接IM服务
	@SerializedName("is_mute") var isMute: Boolean = false, // 个人服务器禁言开关，默认不开启
	@SerializedName("is_ban") var isBan: Boolean = false, // 个人服务器禁麦开关，默认不开启
	var lastTableId: Int? = 0, // 最后一次轮询id
	var
	mHeartbeat: Heartbeat? = null
) {
	/**
	 * Status "1" means not open and "2" means open; a null or other status makes both checks
	 * false.
	 */
	fun isNotOpen() = "1" == status

	fun isOpen() = ROOM_OPENED == status

	/**
	 * Role is compared lowercased, and a null role never matches.
	 */
	fun isOw() = (role ?: "").lowercase(Locale.getDefault()) == "ow"

	// 心跳中的身份优先于本地身份
	fun onRole(): String = mHeartbeat?.userState?.onRole()?.lowercase(Locale.getDefault())
		?: role ?: ""

	/**
	 * A heartbeat flag wins even when false; local isMute applies only when heartbeat, user state
	 * or flag is null.
	 */
	fun onIsMute(): Boolean = mHeartbeat?.userState?.isMute
		?: isMute

	/**
	 * Writing both sources keeps onIsMute consistent; a null heartbeat stays null.
	 */
	fun onCopyMute(isMute: Boolean) = copy(
		isMute = isMute,
		mHeartbeat = mHeartbeat?.let { it.copy(userState = it.userState?.copy(isMute = isMute)) }
	)

	/**
	 * Shallow copy, so micQueue and mHeartbeat stay shared.
	 */
	fun newCopy() = copy()

	fun isMember() = (role ?: "").lowercase(Locale.getDefault()) == "member"

	fun isAdmin() = (role ?: "").lowercase(Locale.getDefault()) == "admin"

	fun onAnnouncement(): String = announcement ?: ""

	companion object {
		const val ROOM_OPENED = "2"
	}
}
