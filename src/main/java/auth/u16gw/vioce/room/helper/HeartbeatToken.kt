/*
 * Pairs the IM user signature with the RTC token; either may be null.
 */
package auth.u16gw.vioce.room.helper

data class HeartbeatToken(
    val imUserSign: String?,
    val rtcToke: String?
)
