package auth.u16gw

import android.os.Bundle
import android.os.Looper
import androidx.core.content.FileProvider
import auth.u16gw.com.base.bean.LogInUser
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.base.config.Configurator
import auth.u16gw.com.body.app_monitor.AppMonitor
import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.im.GameIm
import backend.Account
import backend.Backend
import backend.Call
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.Utils
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import java.net.URI
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The backend stand-in where the manifest points the SDK; waits while another run holds the port.
 * As in a new process, the SDK is set up over this test's application and no IM user is logged in.
 */
fun startBackend(): Backend {
    sdkOnThisApp()
    GameIm.getInstance().imLogout()
    waitFor { !GameIm.getInstance().isLogin() }
    Configurator.getInstance().configure()
    val port = URI(Configurator.getInstance().getBaseUrl()).port
    // Tests of other checkouts on this machine use the same port: wait while one holds it.
    repeat(600) {
        try {
            return Backend("1001", "u16gwgamekey", port).start()
        } catch (e: java.net.BindException) {
            Thread.sleep(200)
        }
    }
    throw AssertionError("port $port stays in use")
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

/**
 * Robolectric gives each test a new application in one JVM, where the SDK (set up once a process)
 * still works over the first test's: this sets it up again over this test's application, so its
 * activity monitor sees this test's activities, and lets FileProvider read this test's folders.
 */
fun sdkOnThisApp() {
    val app = RuntimeEnvironment.getApplication()
    if (Utils.getApp() === app) return
    Utils.init(app)
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    for (o in listOf(U16gwSDK, AppMonitor.get())) {
        o.javaClass.getDeclaredField("isInit").apply { isAccessible = true }.setBoolean(o, false)
    }
    U16gwSDK.init()
}

/** Firebase Analytics with the events the SDK logs kept by name, and their params (it collects nothing here). */
@Implements(FirebaseAnalytics::class)
class ShadowFirebaseAnalytics {
    @Implementation
    fun logEvent(name: String, params: Bundle?) {
        EVENTS.add(name)
        PARAMS.add(params)
    }

    companion object {
        val EVENTS = CopyOnWriteArrayList<String>()
        val PARAMS = CopyOnWriteArrayList<Bundle?>()
    }
}
