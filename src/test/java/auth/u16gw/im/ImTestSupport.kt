package auth.u16gw.im

import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.waitFor
import backend.Backend

/** Starts the IM SDK with /config's app id and logs the SDK's user in. */
fun Backend.imLogIn() {
    GameIm.getInstance().init(config["iimd"] as String)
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
