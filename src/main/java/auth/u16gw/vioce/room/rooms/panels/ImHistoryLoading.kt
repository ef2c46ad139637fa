/*
 * Bundles a boolean flag with a Long timestamp as one immutable value.
 */
package auth.u16gw.vioce.room.rooms.panels

data class ImHistoryLoading(
    val flag: Boolean,
    val timestamp:Long
)
