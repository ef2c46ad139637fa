// Part of the backend stand-in (see Backend.kt): login and accounts. Account login and register,
// SMS codes (the last one sent to each number, which a test reads as the phone would) for mobile
// login and the password reset, third-party accounts by provider and open id, one guest account
// per device, and the session refresh by uid and token. Each login starts a new session.
package backend

import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

class LoginState {
    /** The last code sent, by "type area number" (type login or forget). */
    val sms = ConcurrentHashMap<String, String>()
    /** The account each mobile ("area number") belongs to. */
    val mobiles = ConcurrentHashMap<String, Account>()
    /** Third-party accounts by "login_type openid", guests by device. */
    val thirds = ConcurrentHashMap<String, Account>()
    val guests = ConcurrentHashMap<String, Account>()
}

private val loginStates = WeakHashMap<Backend, LoginState>()

val Backend.login: LoginState get() = synchronized(loginStates) { loginStates.getOrPut(this) { LoginState() } }

/** LogInUser's data; the IM user is the uid, and so is chatId. */
private fun Backend.user(call: Call, account: Account) = logIn(call, account) + ("chatId" to account.uid)

private fun Backend.checkCode(type: String, mobile: String, code: String) {
    if (code.isEmpty() || login.sms.remove("$type $mobile") != code) throw ApiError(1021, "驗證碼錯誤")
}

internal fun Backend.installLogin() {
    routes["/login"] = { call ->
        val account = accounts.firstOrNull { it.user == call.param("user") && it.pass.isNotEmpty() }
        if (account?.pass != call.param("pass")) throw ApiError(1011, "帳號或密碼錯誤")
        user(call, account)
    }
    routes["/register"] = { call ->
        val name = call.param("user")
        if (name.isEmpty() || call.param("pass").isEmpty()) throw ApiError(1012, "帳號或密碼不能為空")
        if (call.param("pass") != call.param("verify")) throw ApiError(1013, "兩次密碼不一致")
        if (accounts.any { it.user == name }) throw ApiError(1014, "帳號已存在")
        user(call, addAccount(name, call.param("pass")))
    }
    routes["/sms"] = { call ->
        val mobile = "${call.param("sms_area")} ${call.param("user")}"
        val type = call.param("type")
        if (call.param("user").isEmpty()) throw ApiError(1020, "手機號碼不正確")
        if (type == "forget" && login.mobiles.keys.none { it.endsWith(" ${call.param("user")}") }) throw ApiError(1022, "手機號碼未綁定")
        login.sms["$type $mobile"] = (100000..999999).random().toString()
        mapOf("time" to 60, "type" to type)
    }
    routes["/mobile"] = { call ->
        val mobile = "${call.param("sms_area")} ${call.param("user")}"
        checkCode("login", mobile, call.param("code"))
        user(call, login.mobiles.getOrPut(mobile) { addAccount(call.param("user"), "") })
    }
    routes["/forgetPassword"] = { call ->
        val account = accounts.firstOrNull { it.user == call.param("user") } ?: throw ApiError(1015, "帳號不存在")
        val mobile = login.mobiles.entries.firstOrNull { it.value == account }?.key
        if (mobile == null || !mobile.endsWith(" ${call.param("mobile")}")) throw ApiError(1023, "手機號碼與帳號不符")
        checkCode("forget", mobile, call.param("code"))
        account.pass = call.param("pass")
        account.token = ""
        "ok"
    }
    routes["/loginthird"] = { call ->
        val key = "${call.param("login_type")} ${call.param("openid_login_type")}"
        if (call.param("openid_login_type").isEmpty()) throw ApiError(1030, "授權失敗")
        user(call, login.thirds.getOrPut(key) {
            addAccount(key, "").apply { nick = call.fields["nickname"].orEmpty().ifEmpty { user } }
        })
    }
    routes["/tourist"] = { call ->
        val device = call.param("device")
        user(call, login.guests.getOrPut(device) { addAccount("guest_${accounts.size + 1}", "") })
    }
    // The token login and the refresh: the session given by uid and token goes on, with the user's
    // data as a login gives it, so requests sent with it meanwhile stay valid.
    routes["/token"] = { call -> session(call).let { logIn(call, it, newSession = false) + ("chatId" to it.uid) } }
}
