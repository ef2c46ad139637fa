package auth.u16gw

import android.os.Looper
import auth.u16gw.com.base.bean.LogInUser
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.base.config.Configurator
import backend.Account
import backend.Backend
import backend.Call
import com.blankj.utilcode.util.DeviceUtils
import com.google.gson.Gson
import java.net.URI
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** The backend stand-in where the manifest points the SDK. */
fun startBackend(): Backend {
    Configurator.getInstance().configure()
    return Backend("1001", "u16gwgamekey", URI(Configurator.getInstance().getBaseUrl()).port).start()
}

/**
 * A new account logged in as the SDK keeps it. Its uid is new in this JVM, as the IM stand-in
 * keeps every conversation.
 */
fun Backend.logInNewUser(): Account {
    val account = Account("u" + System.nanoTime(), "player", "pass").also { accounts.add(it) }
    val data = logIn(Call("/login", mapOf("idfa" to DeviceUtils.getUniqueDeviceId())), account)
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
