// Voice rooms on the backend stand-in: channels (some behind a password), their rooms, the members
// online in each room with their mic state and queue, roles, mutes, the blacklist and the chat
// history, all in memory and changed by the calls below. As the real server does, every change a
// room's members must see goes out as a message into the room's IM group (the group id is the room
// id), through the Tencent IM stand-in's server side.
package backend

import com.google.gson.Gson
import com.tencent.imsdk.v2.V2TIMManager
import java.util.WeakHashMap

class VoiceChannel(val id: Int, val name: String, val owner: String, val password: String = "") {
    val logo = "https://127.0.0.1/voice/$id.png"
    var announcement = "${name}公告"
}

class VoiceRoom(val id: String, val channel: VoiceChannel, val name: String, var status: Int, val micCount: Int = 8) {
    var announcement = "歡迎來到${name}"
    val members = LinkedHashMap<String, VoiceMember>()
    val admins = HashSet<String>()
    val muted = HashSet<String>()
    val banned = HashSet<String>()
    val blacklist = HashSet<String>()
    val chats = ArrayList<Map<String, Any?>>()
    var queueOrder = 0
}

/** One user online in a room. micStatus: 0 off the mic, 1 on it, 2 in the queue (applied). */
class VoiceMember(val account: Account) {
    var micStatus = 0
    var order = 0
    var lastBeat = System.currentTimeMillis()
}

class Voice(private val backend: Backend) {
    private val gson = Gson()
    val channels = ArrayList<VoiceChannel>()
    val rooms = LinkedHashMap<String, VoiceRoom>()
    /** Channels each user (uid) has given the password of. */
    val unlocked = HashMap<String, MutableSet<Int>>()
    val logs = ArrayList<String>()
    val heartbeatSeconds = 5
    var offlineAfterMs = 30_000L
    private var chatIds = 0

    /** Adds a channel owned by the user ownerUid, with its rooms open ("vr" + channel id + index). */
    fun addChannel(name: String, ownerUid: String, password: String = "", vararg roomNames: String): VoiceChannel =
        VoiceChannel(channels.size + 1, name, ownerUid, password).also { ch ->
            channels.add(ch)
            roomNames.forEachIndexed { i, n -> VoiceRoom("vr${ch.id}0${i + 1}", ch, n, 2).let { rooms[it.id] = it } }
        }

    /** A call made by another user (a peer with a session), as its client would make it. */
    fun asUser(account: Account, path: String, vararg params: Pair<String, String>): Any? =
        backend.routes.getValue(path)(Call(path, mapOf("uid" to account.uid, "token" to account.token) + params))

    private fun room(call: Call): VoiceRoom = rooms[call.param("room_id")] ?: throw ApiError(3001, "房間不存在")

    private fun channel(call: Call): VoiceChannel =
        channels.firstOrNull { it.id.toString() == call.param("channel_id") } ?: throw ApiError(3002, "頻道不存在")

    private fun member(room: VoiceRoom, uid: String): VoiceMember = room.members[uid] ?: throw ApiError(3003, "不在房間內")

    fun role(room: VoiceRoom, uid: String) = when (uid) {
        room.channel.owner -> "ow"
        in room.admins -> "admin"
        else -> "member"
    }

    private fun roleCode(role: String) = when (role) { "ow" -> 1; "admin" -> 2; else -> 3 }
    private fun roleName(role: String) = when (role) { "ow" -> "房主"; "admin" -> "管理員"; else -> "成員" }
    private fun roleColor(role: String) = when (role) { "ow" -> "#B388FF"; "admin" -> "#FFC107"; else -> "#66D39A" }
    private fun isManager(room: VoiceRoom, uid: String) = role(room, uid) != "member"

    private fun user(room: VoiceRoom, m: VoiceMember): Map<String, Any?> {
        val role = role(room, m.account.uid)
        return mapOf(
            "avatar" to "", "is_mic" to (m.micStatus == 1), "level" to 1, "mic_status" to m.micStatus,
            "nickname" to m.account.nick, "role" to role, "role_color" to roleColor(role), "role_name" to roleName(role),
            "server" to "S1", "server_id" to 1, "uid" to m.account.uid.toInt(),
            "is_mute" to (m.account.uid in room.muted), "order" to m.order
        )
    }

    private fun users(room: VoiceRoom, micStatus: Int? = null) = room.members.values
        .filter { micStatus == null || it.micStatus == micStatus }.sortedBy { it.order }.map { user(room, it) }

    private fun list(room: VoiceRoom, micStatus: Int?): Map<String, Any?> {
        val users = users(room, micStatus)
        return mapOf("room_id" to room.id, "online_count" to users.size.toString(), "users" to users)
    }

    private fun onlineCount(ch: VoiceChannel) = rooms.values.filter { it.channel == ch }.sumOf { it.members.size }

    /** Posts a custom room command {type, data} into the room's IM group. */
    fun post(room: VoiceRoom, type: String, data: Map<String, Any?>) {
        val json = gson.toJson(mapOf("type" to type, "data" to data))
        val msg = V2TIMManager.getMessageManager().createCustomMessage(json.toByteArray())
        V2TIMManager.getInstance().serverSendMessage(msg, "administrator", "administrator", "", null, room.id)
    }

    private fun postLists(room: VoiceRoom) = post(room, "roomUserListUpdate", mapOf(
        "online_users" to users(room), "mic_users" to users(room, 1), "seat_users" to users(room, 2)))

    private fun command(target: String, operator: String, content: String, extra: Map<String, Any?> = emptyMap()) =
        mapOf("uid" to target.toInt(), "operateUid" to operator.toIntOrNull(), "content" to content,
            "checkRole" to listOf("ow", "admin")) + extra

    private fun checkSeat(room: VoiceRoom) {
        if (room.members.values.count { it.micStatus == 1 } >= room.micCount) throw ApiError(3006, "麥位已滿")
    }

    /** Drops the members whose heartbeat is older than offlineAfterMs; gives their uids. */
    private fun dropSilent(room: VoiceRoom): List<String> {
        val now = System.currentTimeMillis()
        val gone = room.members.values.filter { now - it.lastBeat > offlineAfterMs }.map { it.account.uid }
        gone.forEach { leave(room, it) }
        if (gone.isNotEmpty()) {
            post(room, "autoOffline", mapOf("offline_uids" to gone))
            postLists(room)
        }
        return gone
    }

    private fun enter(room: VoiceRoom, account: Account): VoiceMember =
        room.members.getOrPut(account.uid) { VoiceMember(account) }.also {
            it.lastBeat = System.currentTimeMillis()
            V2TIMManager.getInstance().serverJoinGroup(room.id, account.uid)
        }

    private fun leave(room: VoiceRoom, uid: String) {
        room.members.remove(uid)
        V2TIMManager.getInstance().serverQuitGroup(room.id, uid)
    }

    /**
     * The im_token returned is a fixed pattern, "sig-" plus the uid, and heartbeat's imUserSign
     * only adds a timestamp to it. A real Tencent IM UserSig is a signature computed from the
     * app's secret key, and the IM service checks it at login.
     */
    private fun detail(room: VoiceRoom, me: Account): Map<String, Any?> {
        val role = role(room, me.uid)
        return mapOf(
            "announcement" to room.announcement, "channel_id" to room.channel.id, "channel_logo" to room.channel.logo,
            "channel_name" to room.channel.name, "mic_count" to room.micCount, "room_id" to room.id, "room_name" to room.name,
            "mic_queue" to room.members.values.filter { it.micStatus != 0 }.map {
                val r = role(room, it.account.uid)
                mapOf("mic_status" to it.micStatus, "nickname" to it.account.nick, "order" to it.order, "role" to r,
                    "role_name" to roleName(r), "status" to it.micStatus.toString(), "uid" to it.account.uid.toInt())
            },
            "im_token" to "sig-${me.uid}", "rtc_token" to "rtc-${room.id}-${me.uid}", "rtm_token" to "rtm-${me.uid}",
            "role" to role, "ow_id" to room.channel.owner, "status" to room.status.toString(),
            "is_mute" to (me.uid in room.muted), "is_ban" to (me.uid in room.banned)
        )
    }

    /** Commits a mic change and tells the room: the list that changed, then every list. */
    private fun setMic(room: VoiceRoom, m: VoiceMember, status: Int, operator: String) {
        val was = m.micStatus
        if (status == 1 && was != 1) checkSeat(room)
        m.micStatus = status
        if (status == 2) m.order = ++room.queueOrder
        val content = m.account.nick + when (status) { 1 -> " 已上麥"; 2 -> " 申請上麥"; else -> " 已下麥" }
        val type = when { status == 1 -> "up"; status == 2 || was == 2 -> "micApply"; else -> "micDown" }
        val shown = if (type == "micApply") 2 else 1
        post(room, type, command(m.account.uid, operator, content, mapOf("user_status" to shown, "data" to list(room, shown))))
        postLists(room)
    }

    private fun micStatus(operate: String, room: VoiceRoom, me: Account, isSuccess: String): Map<String, Any?> {
        val m = member(room, me.uid)
        val target = when (operate) {
            "up" -> if (isManager(room, me.uid)) 1 else 2
            "down" -> 0
            else -> throw ApiError(1000, "unknown operate $operate")
        }
        if (isSuccess == "1") setMic(room, m, target, me.uid)
        return mapOf("operate" to operate, "room_id" to room.id, "mic_status" to target.toString(),
            "timestamp" to System.currentTimeMillis(), "msg" to "")
    }

    private fun adminAction(call: Call, me: Account): Map<String, Any?> {
        val room = room(call)
        val op = call.param("operate")
        val target = call.param("target_uid")
        val isSuccess = call.fields["is_success"] ?: ""
        val operator = call.fields["operatorUid"] ?: me.uid
        val acting = if (isSuccess == "1" && target == me.uid) operator else me.uid
        if (!isManager(room, acting)) throw ApiError(3004, "沒有權限")
        // Nobody acts on the owner, and only the owner on an admin (messages and the blacklist aside).
        val guarded = target == room.channel.owner || (op != "cancel_admin" && target in room.admins && role(room, acting) != "ow")
        if (op != "retract" && op != "cancel_blacklist" && guarded) throw ApiError(3004, "沒有權限")
        val name = backend.accounts.firstOrNull { it.uid == target }?.nick ?: target
        when (op) {
            // Two phases: the operator's call asks the target's client to switch its audio role; the
            // target's own call (is_success 1) then commits the move.
            "mic", "down_mic" -> {
                val m = member(room, target)
                if (isSuccess != "1") {
                    if (op == "mic") checkSeat(room)
                    post(room, op, command(target, acting, if (op == "mic") "$name 被抱上麥" else "$name 被抱下麥",
                        mapOf("is_success" to "0", "data" to emptyMap<String, Any>())))
                } else {
                    m.micStatus = if (op == "mic") 1 else 0
                    val data = if (op == "mic") mapOf("mic" to list(room, 1), "seat" to list(room, 2)) else list(room, 1)
                    post(room, op, command(target, acting, if (op == "mic") "$name 已上麥" else "$name 已下麥",
                        mapOf("is_success" to "1", "user_status" to 1, "data" to data)))
                    postLists(room)
                }
            }
            "cancel_micorder" -> {
                member(room, target).micStatus = 0
                post(room, op, command(target, acting, "$name 的上麥申請已取消",
                    mapOf("is_success" to "1", "user_status" to 2, "data" to list(room, 2))))
                postLists(room)
            }
            "kick", "blacklist" -> {
                member(room, target)
                if (op == "blacklist") room.blacklist.add(target)
                // Told while still in the group, so the target's client sees it and leaves
                post(room, op, command(target, acting, name + if (op == "kick") " 被踢出房間" else " 被加入黑名單"))
                leave(room, target)
                postLists(room)
            }
            "cancel_blacklist" -> room.blacklist.remove(target)
            "mute", "cancel_mute" -> {
                if (op == "mute") room.muted.add(target) else room.muted.remove(target)
                post(room, op, command(target, acting, if (op == "mute") "$name 被禁言" else "$name 已解除禁言"))
            }
            "ban", "cancel_ban" -> {
                if (op == "ban") room.banned.add(target) else room.banned.remove(target)
                post(room, op, command(target, acting, if (op == "ban") "$name 被禁麥" else "$name 已解除禁麥"))
            }
            "set_admin", "cancel_admin" -> {
                if (role(room, acting) != "ow") throw ApiError(3004, "沒有權限")
                if (op == "set_admin") room.admins.add(target) else room.admins.remove(target)
                post(room, op, command(target, acting, name + if (op == "set_admin") " 成為管理員" else " 不再是管理員"))
            }
            "retract" -> {
                val chatId = call.param("chat_id")
                room.chats.removeAll { it["chat_id"] == chatId }
                post(room, op, mapOf("chat_id" to chatId))
            }
            else -> throw ApiError(1000, "unknown operate $op")
        }
        return mapOf("msg" to "操作成功", "operate" to op, "success" to true, "target_uid" to target.toInt())
    }

    private fun userInfo(room: VoiceRoom, me: Account, target: String, chatId: String): Map<String, Any?> {
        val account = backend.accounts.firstOrNull { it.uid == target } ?: throw ApiError(3005, "用戶不存在")
        val role = role(room, target)
        val actions = ArrayList<Pair<String, String>>()
        if (target != me.uid && role != "ow" && isManager(room, me.uid)) {
            when (room.members[target]?.micStatus) {
                0 -> actions.add("mic" to "抱上麥")
                1 -> actions.add("down_mic" to "抱下麥")
                2 -> actions += listOf("mic" to "抱上麥", "cancel_micorder" to "取消申請")
            }
            actions.add(if (target in room.muted) "cancel_mute" to "解除禁言" else "mute" to "禁言")
            if (target in room.members) actions.add("kick" to "踢出")
            actions.add(if (target in room.blacklist) "cancel_blacklist" to "移出黑名單" else "blacklist" to "拉黑")
            if (role(room, me.uid) == "ow") actions.add(if (role == "admin") "cancel_admin" to "取消管理" else "set_admin" to "設為管理")
            if (chatId.isNotEmpty()) actions.add("retract" to "撤回消息")
        }
        return mapOf(
            "user_info" to mapOf("level" to 1, "nickname" to account.nick, "role" to role, "role_color" to roleColor(role),
                "role_name" to roleName(role), "server" to "S1", "server_id" to 1, "uid" to target.toInt()),
            "actions" to actions.map { mapOf("action" to it.first, "name" to it.second) }
        )
    }

    private fun sendChat(room: VoiceRoom, me: Account, content: String): Map<String, Any?> {
        member(room, me.uid)
        val role = role(room, me.uid)
        val chatId = (++chatIds).toString()
        val roleJson = mapOf("uid" to me.uid, "chat_id" to chatId, "sourceColor" to roleColor(role),
            "rolename" to me.nick, "type" to "msg_content", "role" to role)
        val msg = V2TIMManager.getMessageManager().createTextMessage(content)
        msg.cloudCustomData = gson.toJson(roleJson)
        val msgId = V2TIMManager.getInstance().serverSendMessage(msg, me.uid, me.nick, "", null, room.id) ?: chatId
        val entry = roleJson + mapOf("nickname" to me.nick, "content" to content, "operateUid" to "", "msg_id" to msgId,
            "is_ow" to (role == "ow"), "timestamp" to (System.currentTimeMillis() / 1000).toString(), "room_id" to room.id)
        room.chats.add(entry)
        return entry
    }

    private fun heartbeat(room: VoiceRoom, me: Account, clientStatus: Int?): Map<String, Any?> {
        room.members[me.uid]?.lastBeat = System.currentTimeMillis()
        val gone = dropSilent(room)
        val m = room.members[me.uid]
        return mapOf(
            "auto_offline" to mapOf("triggered" to gone.isNotEmpty(), "uids" to gone),
            "heartbeat_interval" to heartbeatSeconds,
            "mic_sync" to mapOf("client_status" to clientStatus, "is_sync" to (m != null && clientStatus == m.micStatus),
                "server_status" to m?.micStatus),
            "online_state" to if (m != null) 1 else 0,
            "room_summary" to mapOf("mic_count" to room.members.values.count { it.micStatus == 1 },
                "online_count" to room.members.size, "seat_count" to room.members.values.count { it.micStatus == 2 }),
            "user_state" to mapOf("is_ban" to (me.uid in room.banned), "is_mute" to (me.uid in room.muted),
                "member_role" to roleCode(role(room, me.uid))),
            // Fresh tokens, for the client's renewal before the old ones expire
            "get_token" to mapOf("imUserSign" to "sig-${me.uid}-${System.currentTimeMillis()}",
                "rtcToke" to "rtc-${room.id}-${me.uid}-${System.currentTimeMillis()}")
        )
    }

    /** After a reconnect: a user dropped meanwhile is taken back into the room (is_rejoined). */
    private fun syncRoomState(room: VoiceRoom, me: Account): Map<String, Any?> {
        val rejoined = me.uid !in room.members && room.status == 2 && me.uid !in room.blacklist
        if (rejoined) {
            enter(room, me)
            postLists(room)
        }
        val m = room.members[me.uid]
        return mapOf(
            "is_rejoined" to rejoined,
            "room" to mapOf("announcement" to room.announcement, "channel_name" to room.channel.name, "room_id" to room.id,
                "status" to room.status),
            "user_state" to mapOf("is_ban" to (me.uid in room.banned), "is_mute" to (me.uid in room.muted),
                "member_role" to roleCode(role(room, me.uid)), "mic_status" to (m?.micStatus ?: 0),
                "online_state" to if (m != null) 1 else 0),
            "online_users" to users(room), "mic_users" to users(room, 1), "seat_users" to users(room, 2)
        )
    }

    private fun roomAction(room: VoiceRoom, me: Account, operate: String): Map<String, Any?> {
        when (operate) {
            "open" -> {
                if (role(room, me.uid) != "ow") throw ApiError(3004, "沒有權限")
                room.status = 2
            }
            "join" -> {
                if (me.uid in room.blacklist) throw ApiError(3007, "你已被加入黑名單")
                if (room.status != 2) throw ApiError(3008, "房間未開啟")
                enter(room, me)
                postLists(room)
            }
            "quit" -> if (me.uid in room.members) {
                leave(room, me.uid)
                postLists(room)
            }
            else -> throw ApiError(1000, "unknown operate $operate")
        }
        return mapOf("room_id" to room.id, "operate" to operate, "status" to room.status)
    }

    fun install() {
        val r = backend.routes
        fun route(path: String, handler: (Call, Account) -> Any?) {
            r[path] = { call -> synchronized(this) { handler(call, backend.session(call)) } }
        }
        route("/channellist") { call, me ->
            val name = call.fields["name"] ?: ""
            mapOf("list" to channels.filter { it.name.contains(name) }.map {
                mapOf("id" to it.id, "is_password" to (it.password.isNotEmpty() && it.id !in unlocked[me.uid].orEmpty()),
                    "logo" to it.logo, "name" to it.name, "online_number" to onlineCount(it))
            })
        }
        route("/verifyChannelPassword") { call, me ->
            val ch = channel(call)
            if (ch.password != call.param("password")) throw ApiError(3009, "密碼錯誤")
            unlocked.getOrPut(me.uid) { HashSet() }.add(ch.id)
            mapOf("access_token" to java.util.UUID.randomUUID().toString())
        }
        route("/roomlist") { call, me ->
            val ch = channel(call)
            if (ch.password.isNotEmpty() && ch.id !in unlocked[me.uid].orEmpty()) throw ApiError(3010, "請先輸入頻道密碼")
            val chRooms = rooms.values.filter { it.channel == ch }
            mapOf("announcement" to ch.announcement, "logo" to ch.logo, "name" to ch.name,
                "role" to if (ch.owner == me.uid) "ow" else "member",
                "list" to chRooms.map {
                    mapOf("online_number" to it.members.size, "room_id" to it.id, "room_name" to it.name,
                        "room_status" to it.status)
                })
        }
        route("/channelOnlineUsers") { call, _ ->
            val ch = channel(call)
            val online = rooms.values.filter { it.channel == ch }.flatMap { room -> room.members.values.map { user(room, it) } }
            mapOf("channel_id" to ch.id, "online_count" to online.size, "users" to online)
        }
        route("/roomDetail") { call, me ->
            val room = room(call)
            if (me.uid in room.blacklist) throw ApiError(3007, "你已被加入黑名單")
            detail(room, me)
        }
        route("/roomAction") { call, me -> roomAction(room(call), me, call.param("operate")) }
        route("/joinSuccess") { call, me ->
            member(room(call), me.uid).lastBeat = System.currentTimeMillis()
            null
        }
        route("/roomOnlineUsers") { call, _ ->
            val room = room(call)
            list(room, when (call.param("user_status")) { "1" -> 1; "2" -> 2; else -> null })
        }
        route("/heartbeat") { call, me -> heartbeat(room(call), me, call.fields["mic_status"]?.toIntOrNull()) }
        route("/syncRoomState") { call, me -> syncRoomState(room(call), me) }
        route("/micAction") { call, me -> micStatus(call.param("operate"), room(call), me, call.fields["is_success"] ?: "0") }
        route("/adminAction") { call, me -> adminAction(call, me) }
        route("/voiceuserinfo") { call, me -> userInfo(room(call), me, call.param("target_uid"), call.fields["chat_id"] ?: "") }
        route("/sendChat") { call, me -> sendChat(room(call), me, call.param("content")) }
        route("/getChatHistorys") { call, _ ->
            val room = room(call)
            val limit = call.fields["limit"]?.toIntOrNull() ?: 50
            mapOf("room_id" to room.id, "total" to room.chats.size, "list" to room.chats.takeLast(limit))
        }
        route("/jtlog") { call, _ ->
            logs.add(call.fields["data"] ?: "")
            null
        }
    }
}

private val voices = WeakHashMap<Backend, Voice>()

/** The voice rooms of this backend. */
val Backend.voice: Voice get() = voices.getValue(this)

/** Installs the room endpoints, with a channel of two rooms and a password channel (8888). */
internal fun Backend.installVoice() {
    val v = Voice(this)
    voices[this] = v
    v.install()
    v.addChannel("閒聊大廳", "1", "", "一號房", "二號房")
    v.addChannel("私密頻道", "1", "8888", "密室")
}
