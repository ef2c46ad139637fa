// Stand-in for the SDK's HTTP backend, a game server that can't be had here: a small working
// replacement on this machine's loopback. It reads each request as the SDK builds it (three form
// fields under random names: the game id, a signature and the AES payload), checks the signature,
// and answers in the {code, message, data} envelope from in-memory state. Each area's file adds the
// endpoints its jobs call to `routes`, from an installer that the init block below runs.
package backend

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** A decoded request: its path, every field the client signed and the files a multipart body holds. */
class Call(val path: String, val fields: Map<String, String>, val files: Map<String, ByteArray> = emptyMap()) {
    fun param(key: String): String = fields[key] ?: throw ApiError(1000, "missing $key")
}

/** Answered as {"code": code, "message": message}. */
class ApiError(val code: Int, message: String) : Exception(message)

/** A user of the game. `token` is the session as the SDK sends it back (decrypted); "" when out. */
class Account(val uid: String, var user: String, var pass: String) {
    var nick = user
    var token = ""
}

class Backend(private val gameId: String, private val gameKey: String, val port: Int) {
    private val gson = Gson()
    internal val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** Every request that passed the signature check, oldest first. */
    val calls = CopyOnWriteArrayList<Call>()

    /** The root later requests go to (/api) and the first-launch agreement text. */
    val root = "http://127.0.0.1:$port"
    var protocol = "Terms of use\nPrivacy policy"

    /** /config's data, as GameConfigBean reads it. */
    val config = linkedMapOf<String, Any?>(
        "gameBackground" to "", "sdkBackGround" to "", "companyInformation" to "Security",
        "gamePackageDes" to "", "googlePayNews" to 0, "isTourist" to 1, "isLD" to 0, "isP" to "1",
        "iimd" to "1400000001", "raid" to "agora-app"
    )

    val accounts = CopyOnWriteArrayList<Account>()

    fun addAccount(user: String, pass: String): Account =
        Account((100000 + accounts.size + 1).toString(), user, pass).also { accounts.add(it) }

    /** The logged-in account that sent the call; code 400 (the SDK logs out) when the session is gone. */
    fun session(call: Call): Account = accounts.firstOrNull {
        it.token.isNotEmpty() && it.uid == call.fields["uid"] && it.token == call.fields["token"]
    } ?: throw ApiError(400, "login expired")

    /**
     * Starts a new session for the account (or goes on with its session) and gives the user as
     * LogInUser reads it, with the current release, the token encrypted for the calling device (key
     * from the game id and the call's idfa).
     */
    fun logIn(call: Call, account: Account, newSession: Boolean = true): Map<String, Any?> {
        if (newSession) account.token = java.util.UUID.randomUUID().toString()
        val token = aes(Cipher.ENCRYPT_MODE, account.token.toByteArray(Charsets.UTF_8),
            md5(gameId + call.param("idfa")).reversed(), md5(gameKey).reversed().substring(12, 28))
        return mapOf("token" to Base64.getEncoder().encodeToString(token), "uid" to account.uid, "nick" to account.nick) + core.release()
    }

    /** Path to handler; a handler gives the envelope's data, or throws ApiError. */
    val routes = HashMap<String, (Call) -> Any?>().apply {
        put("/api") { mapOf("url" to root, "protocol" to protocol) }
        put("/config") { config }
    }

    /** Path to a web page (HTML) the SDK opens, made from the request's raw query. */
    val pages = HashMap<String, (String) -> String>()

    init {
        server.createContext("/") { exchange -> exchange.use { respond(it) } }
        installIm()
        installVoice()
        installCore()
        installPay()
        installCentre()
        installLogin()
        installTikTok()
    }

    fun start(): Backend = apply { server.start() }

    fun stop() = server.stop(0)

    private fun respond(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        pages[path]?.let { return send(exchange, "text/html", try { it(exchange.requestURI.rawQuery ?: "") } catch (e: ApiError) { "${e.message}" }) }
        val route = routes[path]
        if (route == null) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        val raw = exchange.requestBody.readBytes()
        val type = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
        val (body, files) = if (type.startsWith("multipart/")) readMultipart(type, raw) else raw.toString(Charsets.UTF_8) to emptyMap<String, ByteArray>()
        val envelope: Map<String, Any?> = try {
            val call = decode(path, body, files)
            calls.add(call)
            mapOf("code" to 200, "message" to "", "data" to route(call))
        } catch (e: ApiError) {
            mapOf("code" to e.code, "message" to e.message)
        }
        send(exchange, "application/json", gson.toJson(envelope))
    }

    private fun send(exchange: HttpExchange, type: String, text: String) {
        val bytes = text.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /**
     * A field's name is the game id, then random characters, then one digit i: the tag (g, s or
     * d) is the character i places before the digit, counting from the end.
     */
    internal fun decode(path: String, body: String, files: Map<String, ByteArray> = emptyMap()): Call {
        val form = body.split('&').filter { it.contains('=') }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        val tagged = HashMap<Char, String>()
        for ((name, value) in form) {
            if (!name.startsWith(gameId) || name.length < gameId.length + 2) continue
            val rest = name.substring(gameId.length)
            val i = rest.last().digitToIntOrNull() ?: continue
            val chars = rest.dropLast(1)
            if (i >= chars.length) continue
            tagged[chars[chars.length - 1 - i]] = value
        }
        if (tagged['g'] != gameId) throw ApiError(1001, "unknown game")
        val json = aes(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(tagged['d'] ?: ""),
            md5(gameKey), md5(gameId).substring(8, 24)) ?: throw ApiError(1002, "payload not readable")
        val fields: Map<String, String> =
            gson.fromJson(String(json, Charsets.UTF_8), object : TypeToken<Map<String, String>>() {}.type)
        // The signature covers the fields with the three the client keeps back, in key order
        // (descending when rand is odd).
        val signed = (fields + mapOf("action" to path, "key" to gameKey, "game" to gameId)).toSortedMap(
            if ((fields["rand"]?.toIntOrNull() ?: 0) % 2 == 0) naturalOrder() else reverseOrder()
        )
        val text = Base64.getEncoder().encodeToString(signed.values.joinToString("").toByteArray(Charsets.UTF_8))
        if (md5(text) != tagged['s']) throw ApiError(1003, "signature mismatch")
        return Call(path, fields, files)
    }

    companion object {
        fun md5(text: String): String =
            MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

        /** AES-256-CBC, PKCS5 padding; null when the input doesn't decrypt. */
        fun aes(mode: Int, input: ByteArray, key: String, iv: String): ByteArray? = try {
            Cipher.getInstance("AES/CBC/PKCS5Padding").run {
                init(mode, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(iv.toByteArray()))
                doFinal(input)
            }
        } catch (e: Exception) {
            null
        }
    }
}
