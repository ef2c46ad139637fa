// Part of the backend stand-in (see Backend.kt): the user centre. The profile and its rows, nick,
// password, mobile binding, system messages, gift bags, the store
// exchange applications, uploaded images and customer-service tickets with their threads, all in
// memory and changed by the calls below. The SMS codes /bind checks are those /sms (Login.kt) sent.
package backend

import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicInteger

class SysMsg(val title: String, val content: String, val time: String) {
    var read = false
}

/** Ticket ids, as a server's, are never given twice (the SDK keeps threads by id). */
private val workIds = AtomicInteger()

/** A customer-service ticket; msgs is its thread as /serviceWorkOrderMsg gives it. */
class Ticket(val workId: Int, val uid: String, val content: String, val time: String) {
    var status = "待處理"
    val msgs = ArrayList<Map<String, Any?>>()
}

class Centre(private val backend: Backend) {
    /** The profile's rows: ids "1" to "5" are the SDK's own pages, the others links. */
    val rows = mutableListOf(
        row("1", "昵稱"), row("2", "密碼"), row("3", "綁定設置"), row("4", "我的問題"), row("5", "清理緩存"),
        row("6", "官方網站", "${backend.root}/site", "web"), row("7", "活動中心", "${backend.root}/events", "webview")
    )
    val faq = mutableListOf(
        mapOf("title" to "忘記密碼怎麼辦？", "content" to "在登錄頁點擊忘記密碼，用綁定的手機找回。"),
        mapOf("title" to "儲值未到賬？", "content" to "請在我的問題中提交訂單號與截圖。")
    )
    val gifts = mutableListOf(
        mapOf("id" to "g1", "icon" to "", "name" to "新手禮包", "info" to "金幣x1000"),
        mapOf("id" to "g2", "icon" to "", "name" to "每日禮包", "info" to "體力x50")
    )
    val accountTypes = listOf(mapOf("id" to "bank", "name" to "銀行卡"), mapOf("id" to "wallet", "name" to "電子錢包"))
    val vip = HashMap<String, Int>()
    val points = HashMap<String, Int>()
    val mobiles = HashMap<String, String>()
    /** The last code sent to each mobile number. */
    val sysMsgs = HashMap<String, MutableList<SysMsg>>()
    val tickets = ArrayList<Ticket>()
    val orders = HashMap<String, MutableList<MutableMap<String, Any?>>>()
    val giftCodes = HashMap<String, String>()
    val uploads = LinkedHashMap<String, ByteArray>()

    private fun row(id: String, name: String, url: String = "", type: String = "") =
        mapOf("id" to id, "name" to name, "description" to "", "images" to "", "url" to url, "type" to type)

    fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date())

    fun sendSysMsg(uid: String, title: String, content: String) =
        sysMsgs.getOrPut(uid) { mutableListOf() }.add(0, SysMsg(title, content, now()))

    /** The service answers a ticket. */
    fun reply(ticket: Ticket, text: String) {
        ticket.msgs.add(mapOf("itemType" to 11, "content" to text, "media" to "", "time" to now()))
        ticket.status = "已回覆"
    }

    fun unread(uid: String) = sysMsgs[uid].orEmpty().count { !it.read }

    fun ticket(call: Call, account: Account): Ticket =
        tickets.firstOrNull { it.workId.toString() == call.param("work_id") && it.uid == account.uid }
            ?: throw ApiError(4001, "工單不存在")
}

private val centres = WeakHashMap<Backend, Centre>()

val Backend.centre: Centre get() = synchronized(centres) { centres.getValue(this) }

/** A multipart/form-data body as a form of its text parts and its files by the names sent. */
internal fun readMultipart(contentType: String, body: ByteArray): Pair<String, Map<String, ByteArray>> {
    val boundary = "--" + contentType.substringAfter("boundary=").trim('"')
    val form = ArrayList<String>()
    val files = LinkedHashMap<String, ByteArray>()
    for (part in String(body, Charsets.ISO_8859_1).split(boundary).drop(1)) {
        if (part.startsWith("--")) break
        val head = part.substringBefore("\r\n\r\n")
        val bytes = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        val name = Regex("\\bname=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
        val file = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
        if (file != null) files[file] = bytes
        else form.add(URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(String(bytes, Charsets.UTF_8), "UTF-8"))
    }
    return form.joinToString("&") to files
}

internal fun Backend.installCentre() {
    val c = Centre(this)
    synchronized(centres) { centres[this] = c }
    fun ok(account: Account) = mapOf("uid" to account.uid)

    routes["/userMainCenter"] = { call ->
        val me = session(call)
        val rows = c.rows.map {
            when (it["id"]) {
                "1" -> it + ("description" to me.nick)
                "3" -> it + ("description" to c.mobiles[me.uid].orEmpty())
                else -> it
            }
        }
        mapOf("nick" to me.nick, "account" to me.user, "avatar" to "", "unread" to c.unread(me.uid), "list" to rows)
    }
    routes["/editNick"] = { call ->
        val me = session(call)
        me.nick = call.param("nick").trim().ifEmpty { throw ApiError(2001, "昵稱不能為空") }
        ok(me)
    }
    routes["/editPwdInfo"] = { call ->
        val me = session(call)
        mapOf("info" to mapOf("nick" to me.user, "issetPwd" to if (me.pass.isEmpty()) "0" else "1"))
    }
    routes["/editPwd"] = { call ->
        val me = session(call)
        val new = call.param("new_pass")
        when {
            me.pass.isNotEmpty() && call.param("old_pass") != me.pass -> throw ApiError(2002, "原密碼錯誤")
            new.length < 6 -> throw ApiError(2003, "密碼至少6位")
            new != call.param("q_pass") -> throw ApiError(2004, "兩次輸入的新密碼不一致")
            new == me.pass -> throw ApiError(2005, "新密碼不能與原密碼相同")
        }
        me.pass = new
        // A new password ends the session: the user logs in again with it.
        me.token = ""
        ok(me)
    }
    routes["/bind"] = { call ->
        val me = session(call)
        val mobile = call.param("user")
        // /sms (Login.kt) keeps the code by "bind area number"; /bind sends the number alone.
        val sent = login.sms.keys.firstOrNull { it.startsWith("bind ") && it.endsWith(" $mobile") }
        if (sent == null || login.sms[sent] != call.param("code")) throw ApiError(2007, "驗證碼錯誤")
        if (c.mobiles.any { it.value == mobile && it.key != me.uid }) throw ApiError(2008, "該手機號已綁定其他賬號")
        login.sms.remove(sent)
        c.mobiles[me.uid] = mobile
        login.mobiles[sent.removePrefix("bind ")] = me
        mapOf("mobile" to mobile)
    }
    routes["/bindInfo"] = { call -> mapOf("mobile" to c.mobiles[session(call).uid].orEmpty()) }
    routes["/sysMsgList"] = { call ->
        val msgs = c.sysMsgs[session(call).uid].orEmpty()
        val list = msgs.map { mapOf("title" to it.title, "content" to it.content, "time" to it.time) }
        msgs.forEach { it.read = true }
        mapOf("list" to list)
    }
    routes["/giftBagList"] = { call ->
        val me = session(call)
        mapOf("user" to mapOf("vip" to (c.vip[me.uid] ?: 0), "yz" to (c.points[me.uid] ?: 0), "yztime" to ""), "gift" to c.gifts)
    }
    routes["/giftBagReceive"] = { call ->
        val me = session(call)
        val gift = c.gifts.firstOrNull { it["id"] == call.param("gift_id") } ?: throw ApiError(4002, "禮包不存在")
        // One code per user and gift: claiming again gives the same code.
        mapOf("code" to c.giftCodes.getOrPut("${me.uid}:${gift["id"]}") { "${gift["id"]}-${(100000..999999).random()}" })
    }
    routes["/chargeInfo"] = { call ->
        session(call)
        mapOf("info" to mapOf(
            "payDescriptionTitle" to "兌換說明", "payDescription" to "填寫商城訂單號與金額，審核後到賬。",
            "accountTypeListIndexOfSelected" to 0, "accountTypeList" to c.accountTypes))
    }
    routes["/chargeApply"] = { call ->
        val me = session(call)
        if (c.accountTypes.none { it["id"] == call.param("account_type") }) throw ApiError(5001, "賬戶類型不存在")
        val orderNum = call.param("order_num").ifEmpty { throw ApiError(5002, "訂單號不能為空") }
        val money = call.param("money").toDoubleOrNull()?.takeIf { it > 0 } ?: throw ApiError(5003, "金額無效")
        val list = c.orders.getOrPut(me.uid) { mutableListOf() }
        if (list.any { it["orderNum"] == orderNum }) throw ApiError(5004, "該訂單已申請")
        list.add(0, mutableMapOf("orderNum" to orderNum, "date" to c.now(), "money" to call.param("money"),
            "toAccountMoney" to "%.2f".format(money), "status" to 0, "statusText" to "審核中",
            "account_type" to call.param("account_type"), "remark" to call.fields["remark"].orEmpty(),
            "media" to call.fields["media"].orEmpty()))
        ok(me)
    }
    routes["/storeExchangeList"] = { call ->
        mapOf("applyText" to "申請兌換", "list" to c.orders[session(call).uid].orEmpty())
    }
    routes["/imagesUpload"] = { call ->
        val me = session(call)
        val (name, bytes) = call.files.entries.singleOrNull() ?: throw ApiError(1000, "missing file")
        if (bytes.isEmpty()) throw ApiError(4003, "文件為空")
        val key = "${me.uid}_${c.uploads.size + 1}_$name"
        c.uploads[key] = bytes
        "$root/uploads/$key"
    }
    routes["/serviceIssueList"] = { mapOf("list" to c.faq) }
    routes["/serviceWorkOrderAdd"] = { call ->
        val me = session(call)
        val content = call.param("content").trim().ifEmpty { throw ApiError(4004, "請描述您遇到的問題") }
        val ticket = Ticket(workIds.incrementAndGet(), me.uid, content, c.now())
        ticket.msgs.add(mapOf("itemType" to 1, "content" to content, "media" to "", "time" to ticket.time))
        call.fields["media"].orEmpty().split(", ").filter { it.isNotEmpty() }.forEach {
            if (it.substringAfterLast("/uploads/") !in c.uploads) throw ApiError(4005, "圖片未上傳")
            ticket.msgs.add(mapOf("itemType" to 2, "content" to "", "media" to it, "time" to ticket.time))
        }
        c.tickets.add(ticket)
        mapOf("info" to mapOf("work_id" to ticket.workId))
    }
    routes["/serviceWorkOrderList"] = { call ->
        val me = session(call)
        mapOf("list" to c.tickets.filter { it.uid == me.uid }.reversed().map {
            mapOf("work_id" to it.workId.toString(), "content" to it.content, "status" to it.status, "time" to it.time)
        })
    }
    routes["/serviceWorkOrderMsg"] = { call -> mapOf("list" to c.ticket(call, session(call)).msgs) }
}
