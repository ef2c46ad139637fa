// Part of the backend stand-in (see Backend.kt): chat over Tencent IM. Each account's IM user is
// its uid; /imUserSign gives the session's account its user sig, /chatUserInfo the
// customer-service agent the user chats with (an IM user of its own, not a login account).
package backend

import java.util.WeakHashMap

class ImState {
    val agent = Account("900001", "service", "").apply { nick = "客服" }
}

private val imStates = WeakHashMap<Backend, ImState>()

val Backend.im: ImState get() = synchronized(imStates) { imStates.getOrPut(this) { ImState() } }

internal fun Backend.installIm() {
    routes["/imUserSign"] = { call ->
        val account = session(call)
        mapOf("userSig" to Backend.md5("im:${account.uid}:${account.token}"))
    }
    routes["/chatUserInfo"] = { call ->
        session(call)
        mapOf("chatId" to im.agent.uid, "nick" to im.agent.nick, "uid" to im.agent.uid)
    }
}
