/*
 * Pairs a channel id with a position and a replaceable RoomPos.
 */
package auth.u16gw.vioce.room

data class LastChanelPos(
    val chanelId: String,
    val pos: Int,
    var mRoomPos: RoomPos?,
)
