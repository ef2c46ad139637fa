/*
 * Process-wide in-memory map from message ID to a (success, local path) download result; a later
 * set replaces the earlier one.
 */
package auth.u16gw.im.ui.chat.panel

object ImLocalRes {
    private val res: MutableMap<String, Pair<Boolean, String>> = mutableMapOf()

    fun getRes(key: String): Pair<Boolean, String>? {
        return res[key]
    }

    fun setRes(
        key: String,
        value: Pair<Boolean, String>,
    ) {
        res[key] = value
    }
}
