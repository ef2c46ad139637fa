// Part of the backend stand-in (see Backend.kt): the SDK's core services. The Adjust event table
// (/adjustEvents), crash reports (/error), the unread counts of the user-centre pages (/menuRed),
// the game roles each user reports (/role), and the current release the login data tells the SDK
// of (its update prompt).
package backend

import java.util.WeakHashMap

class CoreState {
    /** Adjust event tokens by event name. */
    val adjustEvents = linkedMapOf("first_open" to "fo0001", "create_game_role" to "cr0001")
    /** Crash texts the SDK sent, oldest first. */
    val errors = ArrayList<String>()
    /** Unread counts by uid, then page id; the pages the centre shows are always answered. */
    val unread = HashMap<String, MutableMap<String, String>>()
    val pages = listOf("1", "2", "3", "4", "99", "100")
    /** Roles by uid, then role id: the fields last reported, with the report's state (1/2/3). */
    val roles = HashMap<String, MutableMap<String, Map<String, String>>>()
    /** The current release: a version above the SDK's own prompts an update; force 1 can't be put off. */
    var version = 1
    var edition = "Bug fixes"
    var force = 0
    var download = "http://127.0.0.1/download/game.apk"

    fun release(): Map<String, Any?> = mapOf("version" to version, "edition" to edition, "force" to force, "download" to download)
}

private val coreStates = WeakHashMap<Backend, CoreState>()

val Backend.core: CoreState get() = synchronized(coreStates) { coreStates.getOrPut(this) { CoreState() } }

internal fun Backend.installCore() {
    routes["/adjustEvents"] = { core.adjustEvents.map { (name, token) -> mapOf("name" to name, "token" to token) } }
    routes["/error"] = { call -> core.errors.add(call.param("error")); "ok" }
    routes["/menuRed"] = { call ->
        val uid = session(call).uid
        val counts = core.unread[uid] ?: emptyMap()
        // The profile page's count is the user's unread system messages unless one is set.
        core.pages.associateWith { counts[it] ?: if (it == "4") centre.unread(uid).toString() else "0" }
    }
    routes["/role"] = { call ->
        val account = session(call)
        val role = listOf("gid", "name", "server", "area", "level", "state").associateWith { call.param(it) }
        synchronized(core.roles) { core.roles.getOrPut(account.uid) { LinkedHashMap() }[role.getValue("gid")] = role }
        "ok"
    }
}
