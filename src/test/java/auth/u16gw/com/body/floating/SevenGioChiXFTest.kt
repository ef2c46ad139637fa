/*
 * Robolectric tests of the floating overlays the SDK adds to the game's content view. The ball
 * shows only while a user is logged in and the game is in front, and a tap opens the centre, or
 * the login screen once the session has ended. After a login, a tip and a notice show once. Each
 * test starts the test backend and the game, then logs out and stops the backend afterwards.
 */
package auth.u16gw.com.body.floating

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import auth.u16gw.com.R
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.com.body.floatview.SevenGioChiIconFloatView
import auth.u16gw.com.body.floatview.SevenGioChiNoticeFloating
import auth.u16gw.com.body.ring_up.UserLoginActivity
import auth.u16gw.com.body.ring_up.delegate.UserRingUpCallback
import auth.u16gw.com.body.ring_up.delegate.UserRingUpDelegate
import auth.u16gw.com.body.tribute.GiftBagV2Activity
import auth.u16gw.com.body.tribute.lastToast
import auth.u16gw.com.body.tribute.startGame
import auth.u16gw.logInNewUser
import auth.u16gw.startBackend
import auth.u16gw.waitFor
import backend.Backend
import host.GameActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SevenGioChiXFTest {
    private lateinit var backend: Backend
    private lateinit var game: ActivityController<GameActivity>

    @Before
    fun setUp() {
        backend = startBackend()
        game = backend.startGame()
    }

    @After
    fun tearDown() {
        UserInfo.exitLogin()
        backend.stop()
    }

    /**
     * Overlays are found only as direct children of android.R.id.content of the given class, so
     * one attached deeper is not seen.
     */
    private fun overlays(cls: Class<out View>): List<View> {
        val content = game.get().findViewById<ViewGroup>(android.R.id.content)
        return (0 until content.childCount).map { content.getChildAt(it) }.filter { cls.isInstance(it) }
    }

    private fun ball(): View? = overlays(SevenGioChiIconFloatView::class.java).singleOrNull()

    /**
     * A down and an up at the same point 50 ms apart, so the view takes it as an unmoved tap
     * rather than a drag.
     */
    private fun tap(view: View) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
    }

    @Test
    fun theBallShowsWhileLoggedInHidesOnPauseAndATapOpensTheCentre() {
        // Waits for the config call, then one more looper turn so its answer is handled before
        // checking that no ball shows without a login.
        waitFor { backend.calls.count { it.path == "/config" } > 0 }
        waitFor { true }
        assertNull(ball())
        backend.logInNewUser()
        waitFor { ball() != null }
        game.pause()
        assertNull(ball())
        val centre = Robolectric.buildActivity(GiftBagV2Activity::class.java).setup()
        // Each waitFor { true } advances the main looper 50 ms, so this lets 1.5 s pass while the
        // centre is in front, and the ball must stay hidden throughout.
        repeat(30) { waitFor { true } }
        assertNull(ball())
        centre.pause().stop().destroy()
        game.resume()
        waitFor { ball() != null }
        tap(ball()!!)
        assertEquals(GiftBagV2Activity::class.java.name, shadowOf(game.get()).nextStartedActivity.component?.className)
    }

    @Test
    fun aTapAfterTheSessionEndedOpensTheLoginScreen() {
        backend.logInNewUser()
        waitFor { ball() != null }
        UserInfo.exitLogin()
        // The login screen opens at most once in 3 s; another test may have just opened it.
        UserRingUpDelegate::class.java.getDeclaredField("mLastTime").apply { isAccessible = true }.setLong(U16gwSDK.userEvent(), 0L)
        tap(ball()!!)
        // With the session ended, the tap removes the ball as well as starting the login screen.
        assertNull(ball())
        assertEquals(UserLoginActivity::class.java.name, shadowOf(game.get()).nextStartedActivity.component?.className)
    }

    @Test
    fun afterLogInTheTipShowsOnceAndTheNoticeUntilItIsClosed() {
        // The game asks to log in; the login screen logs the player in and reports back.
        var result: String? = null
        // This callback is what onLogInCallBack later answers with the saved user's JSON, whose
        // uid is compared below.
        U16gwSDK.userEvent().onLogin(game.get(), object : UserRingUpCallback {
            override fun onLoginResult(res: String) { result = res }
        })
        backend.logInNewUser(mapOf("tips" to "歡迎回來", "notice" to "<b>維護公告</b>"))
        U16gwSDK.userEvent().onLogInCallBack(U16gwSDK.userEvent().loginUserInfoStr())
        U16gwSDK.userEvent().endLogin()
        assertEquals(UserInfo.getUserid(), result?.let { org.json.JSONObject(it).getString("uid") })
        // Pausing and resuming the game is what brings up the tip and notice after the login.
        game.pause().resume()
        waitFor { overlays(SevenGioChiNoticeFloating::class.java).isNotEmpty() }
        assertEquals("歡迎回來", lastToast())
        val notice = overlays(SevenGioChiNoticeFloating::class.java).single()
        assertEquals("維護公告", notice.findViewById<TextView>(R.id.m_notice_tv).text.toString())
        notice.findViewById<View>(R.id.m_notice_btn).performClick()
        // The toast count is taken after the notice is closed; if it is unchanged after the next
        // resume, the tip was not shown a second time.
        val toasts = ShadowToast.shownToastCount()
        game.pause().resume()
        waitFor { ball() != null }
        assertEquals(emptyList<View>(), overlays(SevenGioChiNoticeFloating::class.java))
        assertEquals(toasts, ShadowToast.shownToastCount())
    }
}
