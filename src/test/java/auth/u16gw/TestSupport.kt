package auth.u16gw

import android.os.Looper
import androidx.core.content.FileProvider
import auth.u16gw.com.base.bean.LogInUser
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.base.config.Configurator
import auth.u16gw.com.body.app_monitor.AppMonitor
import backend.Account
import backend.Backend
import backend.Call
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import java.net.URI
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The backend stand-in where the manifest points the SDK; waits while another run holds the port. */
fun startBackend(): Backend {
    Configurator.getInstance().configure()
    val port = URI(Configurator.getInstance().getBaseUrl()).port
    repeat(600) {
        try {
            return Backend("1001", "u16gwgamekey", port).start()
        } catch (e: java.net.BindException) {
            Thread.sleep(200)
        }
    }
    return Backend("1001", "u16gwgamekey", port).start()
}

/**
 * A new account logged in as the SDK keeps it (extra: more fields of the login's answer). Its uid
 * is new in this JVM, as the IM stand-in keeps every conversation.
 */
fun Backend.logInNewUser(extra: Map<String, Any?> = emptyMap()): Account {
    val account = Account("u" + System.nanoTime(), "player", "pass").also { accounts.add(it) }
    val data = logIn(Call("/login", mapOf("idfa" to DeviceUtils.getUniqueDeviceId())), account) + extra
    UserInfo.saveLogInUser(Gson().fromJson(Gson().toJson(data), LogInUser::class.java))
    return account
}

/**
 * U16gwSDK.init() runs once a JVM (its flags are static) while Robolectric makes a new application
 * for each test: points utilcode (the SDK's context) and the SDK's activity monitor at this one,
 * and lets FileProvider read this test's data folders.
 */
fun hookThisApplication() {
    Utils.init(RuntimeEnvironment.getApplication())
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    AppMonitor::class.java.getDeclaredField("isInit").apply { isAccessible = true }.setBoolean(AppMonitor.get(), false)
    AppMonitor.get().initialize()
}

/**
 * Runs the main looper, its clock moving on 50 ms a turn, until cond holds; HTTP answers reach it
 * from OkHttp's threads.
 */
fun waitFor(cond: () -> Boolean) {
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (cond()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}
