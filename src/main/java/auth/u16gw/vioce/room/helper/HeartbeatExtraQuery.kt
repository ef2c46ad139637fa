/*
 * Holds an extra query's url and parameters, plus a mutable attempt count and success flag.
 */
package auth.u16gw.vioce.room.helper

data class HeartbeatExtraQuery(
    val url: String,
    val param: Map<String, Any?>,
    var count: Int = 0,
    var isSuccess: Boolean = false
)
