/*
 * Checks GameIm's IM login against the in-process backend: the user sig it uses, the delayed retry
 * after repeated failures, logging in again after a server kick, and a handler re-init that must
 * not deliver a message twice. setUp only starts the backend; each test logs its own user in.
 * Teardown uses close, which logs IM out, clears the login and stops the backend.
 */
package auth.u16gw.im

import android.os.Looper
import auth.u16gw.logInNewUser
import auth.u16gw.startBackend
import auth.u16gw.waitFor
import backend.Backend
import backend.im
import com.example.myims.ImMsg
import com.example.myims.ReceiveMsg
import com.tencent.imsdk.v2.V2TIMManager
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class GameImTest {
    private lateinit var backend: Backend

    @Before
    fun setUp() {
        backend = startBackend()
    }

    @After
    fun tearDown() {
        backend.close()
    }

    @Test
    fun logsInWithTheUserSigTheBackendGives() {
        val account = backend.logInNewUser()
        backend.imLogIn()
        assertTrue(GameIm.getInstance().isOk())
        assertEquals(account.uid, V2TIMManager.getInstance().loginUser)
        // The user sig is fetched from /imUserSign exactly once for one login.
        assertEquals(1, backend.calls.count { it.path == "/imUserSign" })
    }

    @Test
    fun afterThreeFailedLoginsAFailureRetriesLater() {
        backend.logInNewUser()
        GameIm.getInstance().init(backend.config["iimd"] as String)
        // The IM server refuses an empty user sig: the first four answers give one.
        val sign = backend.routes.getValue("/imUserSign")
        // served counts every sig answer, so the test can see that no fifth request comes before
        // the delayed retry.
        var served = 0
        backend.routes["/imUserSign"] = { call -> if (++served <= 4) mapOf("userSig" to "") else sign(call) }
        // A failed login is visible only as a GameIm log line starting with imLogin: desc-.
        val failures = { ShadowLog.getLogsForTag("GameIm").count { it.msg.startsWith("imLogin: desc-") } }
        // Four manual logins are made; each one must fail and log once before the next starts.
        repeat(4) { i ->
            GameIm.getInstance().imLogin()
            waitFor { failures() == i + 1 }
        }
        assertFalse(GameIm.getInstance().isLogin())
        assertEquals(4, served)
        // Moving the main looper's clock on by 8 seconds lets the delayed retry run. It asks for a
        // fifth sig, which is a real one, and the login succeeds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        waitFor { GameIm.getInstance().isLogin() }
        assertEquals(5, served)
    }

    @Test
    fun aUserKickedOfflineLogsInAgain() {
        val account = backend.logInNewUser()
        backend.imLogIn()
        // The SDK reports the kick. Idling the main looper delivers it, and isOk must then stay
        // false until imLogIn runs again.
        V2TIMManager.getInstance().serverKickOffline(account.uid)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(GameIm.getInstance().isOk())
        backend.imLogIn()
        assertTrue(GameIm.getInstance().isOk())
        assertEquals(account.uid, V2TIMManager.getInstance().loginUser)
    }

    @Test
    fun afterUnInitTheSdkLogsInAgainAndEachMessageComesOnce() {
        val account = backend.logInNewUser()
        backend.imLogIn()
        val handler = GameIm.getInstance().getHandler()
        // The handler is torn down, started again with the numeric app id, and logged in directly
        // through its own login.
        handler.unInit()
        handler.init(RuntimeEnvironment.getApplication(), (backend.config["iimd"] as String).toInt())
        var ok = false
        handler.login(account.uid, "user-sig") { o, _ -> ok = o }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ok)
        assertEquals(account.uid, V2TIMManager.getInstance().loginUser)

        val got = mutableListOf<ImMsg>()
        val listener = object : GameImListener {
            override fun onNotify(msg: ImMsg) { if (msg is ReceiveMsg) got.add(msg) }
        }
        // A single server message must reach this listener exactly once, not once for each init.
        GameIm.getInstance().addListener(listener)
        V2TIMManager.getInstance().serverSendMessage(
            V2TIMManager.getMessageManager().createTextMessage("hi"), backend.im.agent.uid, "", "", account.uid, null
        )
        shadowOf(Looper.getMainLooper()).idle()
        GameIm.getInstance().removeListener(listener)
        assertEquals(1, got.size)
    }
}
