/*
 * Drives the game's startup under Robolectric against a local backend started for each test, and
 * checks what launching GameActivity sets up: the API URL and background config, the voice-room
 * app id, the IM login, crash upload, session refresh and expiry, unread counts, the update prompt
 * and the first-open event. setUp puts the process-wide singletons back to a fresh state: the
 * stored user, three configurator fields, two refresh flags, the recorded Unity messages and
 * analytics events, and the first-open flag. tearDown logs out, waits for IM to end and stops the
 * backend. Most checks poll with waitFor because the startup work answers asynchronously.
 */
package auth.u16gw.com.body.init

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.com.body.util.JPlayUtil
import auth.u16gw.im.GameIm
import auth.u16gw.ShadowFirebaseAnalytics
import auth.u16gw.com.neck.common_util.ads.AdjustTokenBeanWrapper
import auth.u16gw.logInNewUser
import auth.u16gw.startBackend
import auth.u16gw.vioce.room.agora_sdk.VoiceRoomHelper
import auth.u16gw.waitFor
import backend.Backend
import backend.core
import com.lxj.xpopup.impl.ConfirmPopupView
import com.tencent.imsdk.v2.V2TIMManager
import com.unity3d.player.UnityPlayer
import host.GameActivity
import java.time.Duration
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFirebaseAnalytics::class])
class CoreServicesTest {
    /**
     * Created in setUp and stopped in tearDown, so every test talks to a backend of its own.
     */
    private lateinit var backend: Backend

    @Before
    fun setUp() {
        backend = startBackend()
        // A new process: no user, nothing asked of the backend yet.
        UserInfo.exitLogin()
        // With these nulled, configured() and the waits below can only pass on values this test's
        // own startup fetched, not ones left by an earlier test.
        U16gwSDK.getConfigurator().withGameApiUrl(null).withGameBackground(null).withGameMsgRead(null)
        // Sets both shared refresh flags so the coming start asks for a token refresh and treats
        // none as already running.
        Hole.ins.toRefreshToken = true
        Hole.ins.isRefreshToken = false
        // Both recorders are static lists that outlive a test, so the exact-list assertions below
        // need them empty.
        UnityPlayer.MESSAGES.clear()
        ShadowFirebaseAnalytics.EVENTS.clear()
        // isFirstOpen is a private static field of the GameInitIntentServiceKt class, so it is set
        // through reflection with a null receiver; true lets the first-open test see a first open
        // again.
        Class.forName("auth.u16gw.com.body.init.GameInitIntentServiceKt").getDeclaredField("isFirstOpen")
            .apply { isAccessible = true }.setBoolean(null, true)
    }

    @After
    fun tearDown() {
        // Logging out ends the IM session; the wait keeps the backend up until that has actually
        // happened.
        U16gwSDK.userEvent().userClear(null, false)
        waitFor { !GameIm.getInstance().isLogin() }
        backend.stop()
    }

    /**
     * setup() runs create, start, post-create, resume and visible, so the startup work begins at
     * once.
     */
    private fun startGame(): ActivityController<GameActivity> = Robolectric.buildActivity(GameActivity::class.java).setup()

    /**
     * setUp nulled the background, so a non-null value means this start's config answer has been
     * applied.
     */
    private fun configured() = U16gwSDK.getConfigurator().getGameBackground() != null

    @Test
    fun appStartupReachesTheGameWithTheBackendsApiAndConfig() {
        // A unique value, so the app-id check below can only pass if it came from this backend's
        // config.
        backend.config["raid"] = "agora-${System.nanoTime()}"
        val game = startGame().get()
        waitFor { configured() && U16gwSDK.getConfigurator().getGameApiUrl() != null }
        // Exactly one message: the startup notice with an empty JSON argument.
        assertEquals(listOf("GameInit.onAppStartup({})"), UnityPlayer.MESSAGES)
        assertEquals(backend.root, U16gwSDK.getConfigurator().getGameApiUrl()!!.url)
        assertEquals("Security", U16gwSDK.getConfigurator().getGameBackground()!!.companyInformation)
        assertEquals(backend.config["raid"], VoiceRoomHelper.getInstance().getAppId())
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.requestedOrientation)
    }

    @Test
    fun theConfigStartsImForTheLoggedInUser() {
        val account = backend.logInNewUser()
        val game = startGame()
        waitFor { configured() }
        // The resume after the config has arrived is what the IM login wait below depends on.
        game.pause().resume()
        waitFor { V2TIMManager.getInstance().loginUser == account.uid }
    }

    @Test
    fun aCaughtCrashIsSentOnTheNextStartAndCleared() {
        // The exception reaches the thread's uncaught-exception handling, which must record it for
        // getCrashInfo; join makes sure that has run before the check.
        thread { throw IllegalStateException("boom") }.join()
        assertTrue(JPlayUtil.getCrashInfo().contains("IllegalStateException: boom"))
        startGame()
        // Both must hold: the next start uploads the recorded crash and then empties the local
        // record.
        waitFor { backend.core.errors.isNotEmpty() && JPlayUtil.getCrashInfo().isEmpty() }
        // single() also fails if the crash was sent more than once.
        assertTrue(backend.core.errors.single().contains("boom"))
    }

    @Test
    fun theSessionIsRefreshedOnResume() {
        val account = backend.logInNewUser()
        // Only the server's copy changes; the refresh on start must bring the new nick into the
        // local user.
        account.nick = "renamed"
        startGame()
        waitFor { UserInfo.getLogInUser()?.user == "renamed" && configured() }
        // The refresh keeps the same token.
        assertEquals(account.token, UserInfo.getToken())
    }

    @Test
    fun anExpiredSessionOnRefreshLogsOut() {
        // Blanking the server's token makes the stored session invalid for both /token and
        // /imUserSign.
        backend.logInNewUser().token = ""
        startGame()
        // The IM sign-in's 400 logs out through the expiry check, which tells the game; the refresh's
        // own 400 logs out silently.
        waitFor { UserInfo.isLoginOut() && backend.calls.count { it.path == "/token" || it.path == "/imUserSign" } == 2 &&
            UnityPlayer.MESSAGES.contains("GameInit.onLogout(onLogout)") }
        // Another second of main-looper time lets any late second logout notice arrive before the
        // count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1, UnityPlayer.MESSAGES.count { it == "GameInit.onLogout(onLogout)" })
    }

    @Test
    fun theMenuRedDotsComeForTheRefreshedSession() {
        val account = backend.logInNewUser()
        // The backend's unread map for this user holds only key "4" with count "2".
        backend.core.unread[account.uid] = mutableMapOf("4" to "2")
        val game = startGame()
        waitFor { configured() }
        game.pause().resume()
        waitFor { U16gwSDK.getConfigurator().getGameMsgRead() != null }
        assertEquals("2", U16gwSDK.getConfigurator().getGameMsgRead()!!["4"])
        // Key "1" was not in the backend's map, yet it reads "0".
        assertEquals("0", U16gwSDK.getConfigurator().getGameMsgRead()!!["1"])
    }

    /**
     * Only direct children of the decor view are searched; the last match is the popup added most
     * recently, and null means none is attached yet.
     */
    private fun updatePrompt(game: GameActivity): ConfirmPopupView? =
        (game.window.decorView as ViewGroup).let { d -> (0 until d.childCount).map { d.getChildAt(it) } }
            .filterIsInstance<ConfirmPopupView>().lastOrNull()

    private fun ConfirmPopupView.button(text: String): Button? = buttons(this).firstOrNull { it.text == text }

    /**
     * Depth-first walk that gathers every Button under v, so a button is found by its text
     * wherever the popup nests it.
     */
    private fun buttons(v: View): List<Button> = when (v) {
        is Button -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { buttons(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun aNewerVersionPromptsAndOpensItsDownload() {
        // A server version of 2 is taken as newer than the app's, so startup shows the update
        // prompt.
        backend.core.version = 2
        backend.logInNewUser()
        val game = startGame().get()
        waitFor { updatePrompt(game) != null }
        // The button is picked by its exact text; the two !! fail the test if the prompt or that
        // button is missing.
        updatePrompt(game)!!.button("立即更新")!!.performClick()
        val open = shadowOf(game).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        // The update opens the backend's download link through an ACTION_VIEW intent.
        assertEquals(backend.core.download, open.dataString)
    }

    @Test
    fun aForcedUpdateCantBeDismissed() {
        backend.core.version = 2
        // force = 1 marks the update as forced.
        backend.core.force = 1
        backend.logInNewUser()
        val game = startGame().get()
        waitFor { updatePrompt(game) != null }
        val prompt = updatePrompt(game)!!
        // A forced prompt offers no dismiss button.
        assertNull(prompt.button("暫不更新"))
        // Only a key-up of BACK is sent; the prompt must still be showing afterwards.
        prompt.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(prompt.isShow)
    }

    @Test
    fun firstOpenIsLoggedOnceWhenTheEventTableArrives() {
        val game = startGame()
        waitFor { "first_open" in ShadowFirebaseAnalytics.EVENTS }
        // A second resume reruns the startup work, yet the event list must still hold a single
        // first_open.
        game.pause().resume()
        waitFor { configured() }
        assertEquals(listOf("first_open"), ShadowFirebaseAnalytics.EVENTS)
        // The event token for first_open comes from the event table the backend sent.
        assertEquals("fo0001", AdjustTokenBeanWrapper.getInstance().createAdjustEvent("first_open")!!.eventToken)
    }
}
