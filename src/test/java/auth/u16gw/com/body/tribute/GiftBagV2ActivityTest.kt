/*
 * Drives the centre activity end to end against a local backend. Each test starts the backend and
 * the game, logs a fresh user in, then opens the centre through one of the SDK's entry points and
 * checks what it shows. The bottom bar is read tab by tab for its title and red dot, so the
 * config's menu list and the /menuRed reply can be checked together. Other tests cover which page
 * each entry point opens, that a second centre finishes the first, and that an ended session
 * closes the centre and logs the game out.
 */
package auth.u16gw.com.body.tribute

import android.view.View
import android.widget.TextView
import auth.u16gw.com.R
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.base.gadgets.bottom_bar.BottomBar
import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.com.body.ring_up.UserLoginActivity
import auth.u16gw.com.body.tribute.sub_page.bag.GiftBagFragment
import auth.u16gw.com.body.tribute.sub_page.profile.ProfileFragment
import auth.u16gw.com.body.tribute.sub_page.service.ServiceV2Fragment
import auth.u16gw.com.body.tribute.sub_page.square.SquareFragment
import auth.u16gw.com.body.tribute.sub_page.voice_room.VoiceMainRoomFragment
import auth.u16gw.logInNewUser
import auth.u16gw.startBackend
import auth.u16gw.waitFor
import backend.Account
import backend.Backend
import backend.centre
import com.solsavio.NtModule
import com.unity3d.player.UnityPlayer
import host.GameActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class GiftBagV2ActivityTest {
    /**
     * setUp assigns these afresh for every test, in a fixed order. The backend comes first because
     * startGame caches its config, and logInNewUser logs in against that same backend.
     */
    private lateinit var backend: Backend
    private lateinit var game: ActivityController<GameActivity>
    private lateinit var me: Account

    @Before
    fun setUp() {
        backend = startBackend()
        game = backend.startGame()
        me = backend.logInNewUser()
    }

    @After
    fun tearDown() {
        // UserInfo is called statically, so logging out here keeps one test's login from carrying
        // into the next. The backend is stopped only after that.
        UserInfo.exitLogin()
        backend.stop()
    }

    /** Each tab's title and whether its red dot shows. */
    private fun tabs(centre: GiftBagV2Activity): List<Pair<String, Boolean>> {
        // Reads the bar's children in order. Each tab view holds a title and a red-dot view, and a
        // dot counts as shown only when it is VISIBLE, so GONE and INVISIBLE both read as false.
        val bar = centre.findViewById<BottomBar>(R.id.mBottomBar)
        return (0 until bar.childCount).map { bar.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.tv_tab_title).text.toString() to (it.findViewById<View>(R.id.unReading).visibility == View.VISIBLE)
        }
    }

    /**
     * Expected tab titles are resolved from the game activity's resources, so the assertions
     * follow whatever strings the app defines.
     */
    private fun title(id: Int) = game.get().getString(id)

    @Test
    fun theConfigMenuChoosesAndOrdersTheTabsAndMenuRedMarksThem() {
        // The menu has five entries in this order, including one with status -1 and one with id
        // 100. The assertion below expects exactly four tabs: profile, gift bag, square and
        // service, in that order.
        backend.config["menu"] = listOf(mapOf("id" to 4), mapOf("id" to 1), mapOf("id" to 100), mapOf("id" to 3, "status" to -1), mapOf("id" to 2))
        // A system message for this user. The assertion expects it to light the red dot on the
        // profile tab and on no other tab.
        backend.centre.sendSysMsg(me.uid, "維護", "今晚維護")
        // The test relies on the pause and resume cycle to make the game fetch the edited config.
        // The wait below holds until both the read state and the menu list have arrived.
        game.pause().resume()
        waitFor { U16gwSDK.getConfigurator().getGameMsgRead() != null && U16gwSDK.getConfigurator().getGameBackground()?.menuConfigLs != null }
        val centre = game.openCentre { GiftBagV2Activity.entry(it) }
        centre.waitPage<GiftBagFragment>()
        assertEquals(listOf(title(R.string.gift_floating_profile) to true, title(R.string.gift_floating_gift_bag) to false,
            title(R.string.gift_floating_square) to false, title(R.string.gift_floating_service) to false), tabs(centre.get()))
        // The third tab should open the square page. Its title is filled in asynchronously, hence
        // the wait before comparing it.
        centre.get().findViewById<BottomBar>(R.id.mBottomBar).getChildAt(2).performClick()
        val square = centre.waitPage<SquareFragment>()
        waitFor { square.requireView().findViewById<TextView>(R.id.mTitle).text.isNotEmpty() }
        assertEquals(title(R.string.gift_floating_square), square.requireView().findViewById<TextView>(R.id.mTitle).text.toString())
    }

    @Test
    fun aMenuWithoutRedDotDataMarksNoTab() {
        // /menuRed answers with an empty map, so no tab has data to mark.
        backend.routes["/menuRed"] = { emptyMap<String, String>() }
        game.pause().resume()
        waitFor { backend.calls.any { it.path == "/menuRed" } }
        // Five more waitFor calls whose condition already holds. They give the /menuRed reply
        // further passes to be handled before the centre opens.
        repeat(5) { waitFor { true } }
        val centre = game.openCentre { GiftBagV2Activity.entry(it) }
        centre.waitPage<GiftBagFragment>()
        assertEquals(4, tabs(centre.get()).size)
        assertTrue(tabs(centre.get()).none { it.second })
    }

    @Test
    fun theSdkOpensTheCentreAtTheProfileTheServiceOrTheVoicePage() {
        // Id 99 sits in the menu alongside 1, 2 and 4. Each entry point below must still land on
        // its own page.
        backend.config["menu"] = listOf(mapOf("id" to 1), mapOf("id" to 2), mapOf("id" to 99), mapOf("id" to 4))
        game.pause().resume()
        waitFor { U16gwSDK.getConfigurator().getGameBackground()?.menuConfigLs != null }
        // Each call starts a new centre from the game activity, and openCentre replays the intent
        // that call started.
        game.openCentre { U16gwSDK.userEvent().enterUserCenter(it) }.waitPage<ProfileFragment>()
        game.openCentre { U16gwSDK.userEvent().entryServerCenter(it) }.waitPage<ServiceV2Fragment>()
        game.openCentre { NtModule.callSpecailFunc("OpenChatSDK") }.waitPage<VoiceMainRoomFragment>()
    }

    @Test
    fun aNewCentreClosesTheOneOpenBefore() {
        val first = game.openCentre { GiftBagV2Activity.entry(it) }
        first.waitPage<GiftBagFragment>()
        // The first centre is paused, as it would be once another is started over it.
        first.pause()
        val second = game.openCentre { U16gwSDK.userEvent().entryServerCenter(it) }
        second.waitPage<ServiceV2Fragment>()
        // Opening the second centre finishes the first, while the second stays alive.
        assertTrue(first.get().isFinishing)
        assertFalse(second.get().isFinishing)
    }

    @Test
    fun anEndedSessionClosesTheCentreAndLogsTheGameOut() {
        val centre = game.openCentre { U16gwSDK.userEvent().enterUserCenter(it) }
        centre.waitPage<ProfileFragment>()
        // Clearing the token makes the backend treat the session as ended. The request made when
        // the first tab is tapped is then refused.
        me.token = ""
        centre.get().findViewById<BottomBar>(R.id.mBottomBar).getChildAt(0).performClick()
        waitFor { centre.get().isFinishing }
        // The game learns of the logout through the last message sent to UnityPlayer. The login
        // screen is then started from the finishing centre.
        waitFor { UnityPlayer.MESSAGES.lastOrNull() == "GameInit.onLogout(onLogout)" }
        assertTrue(U16gwSDK.userEvent().isLogOut())
        assertEquals(UserLoginActivity::class.java.name, shadowOf(centre.get()).nextStartedActivity.component?.className)
    }
}
