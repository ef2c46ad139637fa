/*
 * Tests the profile page the SDK opens and the pages its rows lead to, against a local backend.
 * openProfile opens the centre, waits for the row list and keeps the controller in centre. tapRow
 * then finds a row by id and clicks it the way the ListView would. The rows used are: 1 edits the
 * nick, 2 sets the password, 3 binds a mobile, 5 clears the cache, 6 opens a browser and 7 a web
 * view. Each test follows its page through to the backend's records, the toast, the game's logout
 * message or the profile's refreshed rows.
 */
package auth.u16gw.com.body.tribute.sub_page.profile

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.text.format.Formatter
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import auth.u16gw.com.R
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.base.gadgets.EditTextWithDeleteV2
import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.com.body.h5.SevenGioChiWebViewActivity
import auth.u16gw.com.body.tribute.GiftBagV2Activity
import auth.u16gw.com.body.tribute.lastToast
import auth.u16gw.com.body.tribute.openCentre
import auth.u16gw.com.body.tribute.startGame
import auth.u16gw.com.body.tribute.sub_page.profile.account_band.AccountBandSettingFragment
import auth.u16gw.com.body.tribute.sub_page.profile.account_band.AccountBandWithMobileDialog
import auth.u16gw.com.body.tribute.sub_page.profile.account_setting.AccountSettingFragment
import auth.u16gw.com.body.tribute.sub_page.profile.password_setting.PasswordSettingFragment
import auth.u16gw.com.body.tribute.sub_page.profile.sys_msg.SysMsgBean
import auth.u16gw.com.body.tribute.sub_page.profile.sys_msg.SysMsgFragment
import auth.u16gw.com.body.tribute.waitPage
import auth.u16gw.logInNewUser
import auth.u16gw.startBackend
import auth.u16gw.waitFor
import backend.Account
import backend.Backend
import backend.centre
import backend.login
import com.chad.library.adapter.base.BaseQuickAdapter
import com.unity3d.player.UnityPlayer
import host.GameActivity
import java.io.File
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
class ProfileFragmentTest {
    private lateinit var backend: Backend
    private lateinit var game: ActivityController<GameActivity>
    private lateinit var me: Account
    /**
     * Only openProfile sets this, so any test that touches centre must call it first.
     */
    private lateinit var centre: ActivityController<GiftBagV2Activity>

    @Before
    fun setUp() {
        // The backend starts first, then the game caches its config, then a new user logs in
        // against it.
        backend = startBackend()
        game = backend.startGame()
        me = backend.logInNewUser()
    }

    @After
    fun tearDown() {
        UserInfo.exitLogin()
        backend.stop()
    }

    /** The profile as the SDK opens it, loaded. */
    private fun openProfile(): ProfileFragment {
        centre = game.openCentre { U16gwSDK.userEvent().enterUserCenter(it) }
        val profile = centre.waitPage<ProfileFragment>()
        // The rows come from the backend, and mList stays empty until they load.
        waitFor { profile.mList.isNotEmpty() }
        return profile
    }

    /** Taps the row with this id. */
    private fun tapRow(profile: ProfileFragment, id: String) {
        val list = profile.requireView().findViewById<ListView>(R.id.mListView)
        // indexOfFirst finds the row in mList, then the ListView's header count is added because
        // item positions include headers. An unknown id gives -1 plus the header count.
        val position = profile.mList.indexOfFirst { it.id == id } + list.headerViewsCount
        // performItemClick fires the list's item listener with a view the adapter builds for that
        // position.
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun string(id: Int) = game.get().getString(id)

    @Test
    fun theProfileShowsTheUserAndItsRowsAndANewNickShowsOnReturn() {
        val profile = openProfile()
        val header = profile.requireView()
        // The header shows the account's nick and user name as the backend holds them.
        assertEquals(me.nick, header.text(R.id.mNick))
        assertEquals(me.user, header.text(R.id.mInfoUserAccount))
        // The row names must match the backend's rows, in the same order.
        assertEquals(backend.centre.rows.map { it["name"] }, profile.mList.map { it.name })
        tapRow(profile, "1")
        val page = centre.waitPage<AccountSettingFragment>()
        page.requireView().findViewById<EditText>(R.id.account_setting_input_account_new).setText("新名字")
        page.requireView().findViewById<View>(R.id.keep).performClick()
        centre.waitPage<ProfileFragment>()
        // After saving, the profile reloads and its first row's description becomes the new nick.
        waitFor { profile.mList.firstOrNull()?.description == "新名字" }
        assertEquals("新名字", header.text(R.id.mNick))
        // The backend's account has changed too.
        assertEquals("新名字", me.nick)
    }

    @Test
    fun linkRowsOpenTheWebViewOrTheBrowser() {
        val profile = openProfile()
        tapRow(profile, "7")
        val web = shadowOf(centre.get()).nextStartedActivity
        assertEquals(SevenGioChiWebViewActivity::class.java.name, web.component?.className)
        // Row 7 starts the in-app web view with a url under the backend's /events path.
        assertTrue(web.getStringExtra("url")!!.startsWith(backend.root + "/events?"))
        tapRow(profile, "6")
        // Nothing handles the view intent yet, so row 6 shows the url error toast and starts no
        // activity.
        assertEquals(string(R.string.str_url_error_and_retry_hint), lastToast())
        val browser = ComponentName("browser", "Browser")
        // Registering a browser for http view intents in the shadow package manager lets the same
        // tap start it.
        shadowOf(centre.get().packageManager).apply {
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http") })
        }
        tapRow(profile, "6")
        val view = shadowOf(centre.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertTrue(view.dataString!!.startsWith(backend.root + "/site?"))
    }

    @Test
    fun clearingTheCacheEmptiesItAndItsRowShowsTheNewSize() {
        // Writes 4096 bytes into the cache so its size is not zero before clearing.
        File(game.get().cacheDir, "img.bin").writeBytes(ByteArray(4096))
        val profile = openProfile()
        // Sums the lengths of all files under cacheDir and formats them the way the row shows
        // them.
        val size = { Formatter.formatFileSize(game.get(), game.get().cacheDir.walk().filter { it.isFile }.sumOf { it.length() }) }
        assertEquals(size(), profile.mList.single { it.id == "5" }.description)
        // Counted before the tap, so the next wait passes only on a new /userMainCenter request.
        val calls = backend.calls.count { it.path == "/userMainCenter" }
        tapRow(profile, "5")
        waitFor { backend.calls.count { it.path == "/userMainCenter" } > calls }
        // The row's description drops to the formatted zero size, and the file is deleted.
        waitFor { profile.mList.single { it.id == "5" }.description == Formatter.formatFileSize(game.get(), 0) }
        assertFalse(File(game.get().cacheDir, "img.bin").exists())
    }

    private fun openPassword(): View {
        tapRow(openProfile(), "2")
        val page = centre.waitPage<PasswordSettingFragment>()
        // The save button shows only once the page has loaded.
        waitFor { page.requireView().findViewById<View>(R.id.keep).visibility == View.VISIBLE }
        return page.requireView()
    }

    /**
     * Fills the old, new and confirm fields in that order, then taps save.
     */
    private fun View.typePasswords(old: String, new: String, confirm: String) {
        findViewById<EditText>(R.id.password_setting_primary_pw).setText(old)
        findViewById<EditText>(R.id.password_setting_new_pw).setText(new)
        findViewById<EditText>(R.id.password_setting_confirm_pw).setText(confirm)
        findViewById<View>(R.id.keep).performClick()
    }

    @Test
    fun aChangedPasswordLogsOutAndTheGameGetsOnLogout() {
        val page = openPassword()
        assertEquals(string(R.string.pw_reset), page.text(R.id.mNavBack))
        assertEquals(me.user, page.text(R.id.password_setting_account))
        // A valid change closes the centre and toasts m_log_in_again. It also logs the SDK out,
        // sends onLogout to the game and stores the new password in the backend.
        page.typePasswords("pass", "secret99", "secret99")
        waitFor { centre.get().isFinishing }
        assertEquals(string(R.string.m_log_in_again), lastToast())
        assertTrue(U16gwSDK.userEvent().isLogOut())
        waitFor { UnityPlayer.MESSAGES.lastOrNull() == "GameInit.onLogout(onLogout)" }
        assertEquals("secret99", me.pass)
    }

    @Test
    fun aFirstPasswordNeedsNoOldOne() {
        // With the account's password cleared, the page titles itself pw_set and hides the
        // old-password field.
        me.pass = ""
        val page = openPassword()
        assertEquals(string(R.string.pw_set), page.text(R.id.mNavBack))
        assertEquals(View.GONE, page.findViewById<View>(R.id.password_setting_primary_pw_frame).visibility)
        page.typePasswords("", "secret99", "secret99")
        waitFor { centre.get().isFinishing }
        assertEquals("secret99", me.pass)
    }

    @Test
    fun unequalNewPasswordsOrTheOldOneAgainAreRefused() {
        me.pass = "secret77"
        val page = openPassword()
        // The confirmation differs from the new password, so the device refuses it with a toast.
        // No /editPwd call is made, as the later count of one shows.
        page.typePasswords("secret77", "secret99", "secret98")
        assertEquals(string(R.string.pwd_setting_pri_eq_new), lastToast())
        // A new password equal to the old one passes the local check and goes to /editPwd. The
        // backend's refusal message is shown as a toast, the page stays open and nothing changes.
        page.typePasswords("secret77", "secret77", "secret77")
        waitFor { backend.calls.any { it.path == "/editPwd" } }
        waitFor { lastToast() == "新密碼不能與原密碼相同" }
        assertEquals(1, backend.calls.count { it.path == "/editPwd" })
        assertFalse(centre.get().isFinishing)
        assertFalse(U16gwSDK.userEvent().isLogOut())
        assertEquals("secret77", me.pass)
    }

    @Test
    fun aMobileNumberIsBoundWithTheSmsCode() {
        tapRow(openProfile(), "3")
        val page = centre.waitPage<AccountBandSettingFragment>()
        // Waits for the binding state to load, when the title reads account_band_not_bound.
        waitFor { page.requireView().text(R.id.mTitleEx) == string(R.string.account_band_not_bound) }
        page.requireView().findViewById<View>(R.id.mMobileLayout).performClick()
        waitFor { page.childFragmentManager.fragments.any { it is AccountBandWithMobileDialog } }
        // single() requires the dialog to be the page's only child fragment.
        val dialog = (page.childFragmentManager.fragments.single() as AccountBandWithMobileDialog).requireView()
        dialog.findViewById<EditTextWithDeleteV2>(R.id.mobileTv).editor.setText("0912345678")
        dialog.findViewById<View>(R.id.sw_mobile_reg_code).performClick()
        // The backend keeps sent SMS codes under keys that start with bind and end with the
        // number. This reads the code for this number, or null until one is sent.
        val code = { backend.login.sms.entries.firstOrNull { it.key.startsWith("bind ") && it.key.endsWith(" 0912345678") }?.value }
        // The wait also needs the code button's text to contain 60, which shows the countdown has
        // started.
        waitFor { code() != null && dialog.text(R.id.sw_mobile_reg_code).contains("60") }
        dialog.findViewById<EditTextWithDeleteV2>(R.id.sw_mobile_reg_et).editor.setText(code())
        assertTrue(dialog.findViewById<View>(R.id.sw_mobile_banding).isEnabled)
        dialog.findViewById<View>(R.id.sw_mobile_banding).performClick()
        // Binding dismisses the dialog, leaving the page with no child fragments.
        waitFor { page.childFragmentManager.fragments.isEmpty() }
        assertEquals(string(R.string.str_binding_success_hint), lastToast())
        waitFor { page.requireView().text(R.id.mTitleEx) == "0912345678" }
        assertEquals("0912345678", backend.centre.mobiles[me.uid])
    }

    @Test
    fun systemMessagesListAndTheUnreadMarkGoesWhenRead() {
        // Sends two messages, oldest first, so the list order can be checked.
        backend.centre.sendSysMsg(me.uid, "維護", "今晚維護")
        backend.centre.sendSysMsg(me.uid, "活動", "週末雙倍")
        val profile = openProfile()
        val dot = profile.requireView().findViewById<View>(R.id.mReadingStatus)
        // Unread messages light the dot on the profile header.
        assertEquals(View.VISIBLE, dot.visibility)
        profile.requireView().findViewById<View>(R.id.mNotify).performClick()
        val page = centre.waitPage<SysMsgFragment>()
        val list = page.requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter as BaseQuickAdapter<*, *>
        waitFor { list.data.isNotEmpty() }
        // Messages are listed newest first.
        assertEquals(listOf("週末雙倍", "今晚維護"), list.data.map { (it as SysMsgBean).content })
        page.requireView().findViewById<View>(R.id.mNavBack).performClick()
        centre.waitPage<ProfileFragment>()
        // Opening the list and going back hides the dot.
        waitFor { dot.visibility == View.GONE }
    }
}
