/*
 * Pairs a room id with an integer position, compared by value.
 */
package auth.u16gw.vioce.room

data class RoomPos(val roomId: String, val pos: Int)
