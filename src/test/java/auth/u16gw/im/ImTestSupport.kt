package auth.u16gw.im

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

/** Runs the main looper until cond holds; HTTP answers come on OkHttp's threads. */
fun waitFor(cond: () -> Boolean) {
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

/** Starts the IM SDK with /config's app id and logs the SDK's user in. */
fun Backend.imLogIn() {
    GameIm.getInstance().init(config["iimd"] as String, "")
    var done = false
    GameIm.getInstance().imLogin { _, _ -> done = true }
    waitFor { done }
}

/** Logs the SDK's user out of IM and of the SDK, and stops the backend. */
fun Backend.close() {
    try {
        GameIm.getInstance().imLogout()
        waitFor { !GameIm.getInstance().isLogin() }
    } finally {
        UserInfo.exitLogin()
        stop()
    }
}
