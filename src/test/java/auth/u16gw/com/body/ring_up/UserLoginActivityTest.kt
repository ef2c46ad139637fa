/*
 * Drives the SDK's login screen, UserLoginActivity, against a local backend: account, register,
 * SMS, guest, third-party, TikTok, saved-account and forgotten-password logins, the policy
 * checkbox, the first-launch agreement, links, logout and expiry. The screen stacks its views in a
 * ViewHolderPanelView; top() gives the one on top, input and click drive views by id, and find
 * searches a view tree for a type. setUp clears the stored user and saved accounts, marks first
 * launch done, empties the Unity messages, resets the delegate's last-open time and starts
 * GameActivity, waiting for its config. Results are read from UserInfo, the backend's calls and
 * accounts, toasts and Unity messages.
 */
package auth.u16gw.com.body.ring_up

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import auth.u16gw.com.R
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.base.gadgets.EditTextWithDeleteV2
import auth.u16gw.com.base.gadgets.abs_view_holder.ViewHolderContentView
import auth.u16gw.com.base.gadgets.abs_view_holder.ViewHolderPanelView
import auth.u16gw.com.base.net_work.RestClient
import auth.u16gw.com.base.net_work.bean.DataConvert
import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.com.body.floatview.SevenGioChiIconFloatView
import auth.u16gw.com.body.ring_up.delegate.UserRingUpDelegate
import auth.u16gw.com.body.tribute.GiftBagV2Activity
import auth.u16gw.com.body.util.HttpRequestFrame
import auth.u16gw.com.neck.third_log_in.TiktokEntryActivity
import auth.u16gw.im.GameIm
import auth.u16gw.logInNewUser
import auth.u16gw.startBackend
import auth.u16gw.waitFor
import backend.Backend
import backend.login
import com.solsavio.NtModule
import com.unity3d.player.UnityPlayer
import host.GameActivity
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import signin.SignInService

@RunWith(RobolectricTestRunner::class)
class UserLoginActivityTest {
    private lateinit var backend: Backend
    private lateinit var game: GameActivity

    @Before
    fun setUp() {
        backend = startBackend()
        UserInfo.exitLogin()
        UserInfo.setAccounts(emptyList())
        U16gwSDK.getConfigurator().firstLaunched(false)
        // Reads and writes of the shared message list take its lock throughout this class.
        synchronized(UnityPlayer.MESSAGES) { UnityPlayer.MESSAGES.clear() }
        // As in a new process, no login screen was opened in the last 3 s.
        UserRingUpDelegate::class.java.getDeclaredField("mLastTime").apply { isAccessible = true }.setLong(U16gwSDK.userEvent(), 0)
        game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        // Login screens read the API URL and background config, so tests start only once both have
        // arrived.
        waitFor { U16gwSDK.getConfigurator().getGameApiUrl() != null && U16gwSDK.getConfigurator().getGameBackground() != null }
    }

    @After
    fun tearDown() {
        // Clears the user so the next test starts logged out.
        UserInfo.exitLogin()
        backend.stop()
    }

    /** The login screen as the SDK opens it, its /config answered. */
    private fun openLogin(): UserLoginActivity =
        Robolectric.buildActivity(UserLoginActivity::class.java).setup().get().also { waitFor { it.top() != null } }

    /**
     * The panel's last content view is the one showing; null before the screen has pushed any.
     */
    private fun Activity.top(): ViewHolderContentView? =
        findViewById<ViewHolderPanelView>(R.id.mRootContainer).lastViewHolderContentView

    private fun View.input(id: Int, text: String) = findViewById<EditTextWithDeleteV2>(id).setText(text)

    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    private inline fun <reified T : View> View.find(): T? = find(T::class.java)

    /**
     * Depth-first, checking the view itself before its children, and returns the first match.
     */
    private fun <T : View> View.find(type: Class<T>): T? = when {
        type.isInstance(this) -> type.cast(this)
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(type) }
        else -> null
    }

    /**
     * Reads the text view of the custom toast layout first and falls back to a plain toast's text.
     */
    private fun lastToast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_text)?.text?.toString()
        ?: ShadowToast.getTextOfLatestToast()

    /**
     * Paths of every backend request so far, in the order they were made.
     */
    private fun paths() = backend.calls.map { it.path }

    private fun lastMessage() = synchronized(UnityPlayer.MESSAGES) { UnityPlayer.MESSAGES.lastOrNull() }

    @Test
    fun loginFromTheGameSendsTheTokenToTheGame() {
        val alice = backend.addAccount("alice", "pw-a")
        // With no user logged in, AuthLogin starts the login screen from the game.
        NtModule.AuthLogin("{}")
        waitFor { shadowOf(game).peekNextStartedActivity() != null }
        val login = Robolectric.buildActivity(UserLoginActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        waitFor { login.top() != null }
        // No saved account: the login view, its account tab.
        val account = login.findViewById<View>(R.id.mAccountLayout)
        account.input(R.id.sw_account, "alice")
        account.input(R.id.sw_pass, "pw-a")
        // The checkbox is the policy agreement that account login requires.
        login.top()!!.click(R.id.checkbox)
        account.click(R.id.btn_login)
        waitFor { login.isFinishing }

        val user = UserInfo.getLogInUser()!!
        assertEquals(alice.uid, user.userid)
        assertEquals(alice.token, user.getToken())
        // Strips the callback wrapper to parse its JSON argument.
        val sent = JSONObject(lastMessage()!!.removePrefix("GameInit.onSDKLoginSucess(").removeSuffix(")"))
        assertEquals("success", sent.getString("Error"))
        assertEquals(user.tk, sent.getString("Token"))
        // Logged in, the game gets the user at once.
        NtModule.AuthLogin("{}")
        // Three messages: the startup notice, the first login success and this second one.
        waitFor { UnityPlayer.MESSAGES.size == 3 }
        assertTrue(lastMessage()!!.startsWith("GameInit.onSDKLoginSucess("))
        // Being logged in, no login screen was started.
        assertEquals(null, shadowOf(game).nextStartedActivity)
    }

    @Test
    fun aLoginScreenReplacedByALaterRequestLeavesTheLoginToTheNewOne() {
        backend.addAccount("alice", "pw-a")
        NtModule.AuthLogin("{}")
        waitFor { shadowOf(game).peekNextStartedActivity() != null }
        // Kept as a controller so its lifecycle can be driven after the second screen opens.
        val first = Robolectric.buildActivity(UserLoginActivity::class.java, shadowOf(game).nextStartedActivity).setup()
        // Over 3 s later the game asks again; the new screen replaces the open one.
        UserRingUpDelegate::class.java.getDeclaredField("mLastTime").apply { isAccessible = true }.setLong(U16gwSDK.userEvent(), 0)
        NtModule.AuthLogin("{}")
        waitFor { shadowOf(game).peekNextStartedActivity() != null }
        // Paused as an activity is when another comes to the front.
        first.pause()
        val login = Robolectric.buildActivity(UserLoginActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        // Creating the new screen finishes the old one.
        waitFor { first.get().isFinishing && login.top() != null }
        first.stop().destroy()
        val account = login.findViewById<View>(R.id.mAccountLayout)
        account.input(R.id.sw_account, "alice")
        account.input(R.id.sw_pass, "pw-a")
        login.top()!!.click(R.id.checkbox)
        account.click(R.id.btn_login)
        waitFor { login.isFinishing }
        assertTrue(lastMessage()!!.startsWith("GameInit.onSDKLoginSucess("))
    }

    @Test
    fun accountLoginNeedsBothFieldsTheAgreementAndTheRightPassword() {
        backend.addAccount("alice", "pw-a")
        val login = openLogin()
        val account = login.findViewById<View>(R.id.mAccountLayout)
        account.input(R.id.sw_account, "alice")
        // This first press has no password.
        account.click(R.id.btn_login)
        account.input(R.id.sw_pass, "wrong")
        account.click(R.id.btn_login)
        // With both fields filled, the missing agreement is what stops the login.
        assertEquals(login.getString(R.string.tip), lastToast())
        // A wait that passes at once, giving posted work a turn before the negative check.
        waitFor { true }
        assertFalse(paths().contains("/login"))

        login.top()!!.click(R.id.checkbox)
        account.click(R.id.btn_login)
        // Once the box is ticked the request goes out, and the server's refusal shows as a toast.
        waitFor { paths().contains("/login") && lastToast() == "帳號或密碼錯誤" }
        assertFalse(login.isFinishing)
        assertTrue(UserInfo.isLoginOut())
        // The dim zone closes the screen.
        login.window.decorView.click(R.id.mZone)
        assertTrue(login.isFinishing)
    }

    @Test
    fun registerNeedsEqualPasswordsThenLogsIn() {
        val login = openLogin()
        login.top()!!.click(R.id.checkbox)
        // The register link pushes the register view on top.
        login.findViewById<View>(R.id.mAccountLayout).click(R.id.ll_register)
        val register = login.top()!!
        register.input(R.id.mAccountTv, "bob")
        register.input(R.id.sw_pass, "pw-b")
        register.input(R.id.sw_confirm_pass, "pw-x")
        register.click(R.id.sw_login)
        // Unequal passwords are caught locally and no request is made.
        assertEquals(login.getString(R.string.str_password_unequal_hint), lastToast())

        register.input(R.id.sw_confirm_pass, "pw-b")
        register.click(R.id.sw_login)
        waitFor { login.isFinishing }
        val bob = backend.accounts.single { it.user == "bob" }
        // The backend made the account with the entered password, and the app is logged in as it.
        assertEquals("pw-b", bob.pass)
        assertEquals(bob.uid, UserInfo.getUserid())
        // Exactly one /register call.
        assertEquals(listOf("/register"), paths().filter { it == "/register" })
    }

    @Test
    fun smsLoginPicksTheCountryChecksTheNumberCountsDownAndLogsIn() {
        val login = openLogin()
        // The tab layout's first child holds the tab views; index 1 is the mobile tab.
        val tabs = login.findViewById<ViewGroup>(R.id.mCommonTabLayout).getChildAt(0) as ViewGroup
        tabs.getChildAt(1).performClick()
        val mobile = login.findViewById<View>(R.id.mMobileLayout)
        assertEquals(View.VISIBLE, mobile.visibility)
        mobile.click(R.id.mCountryCode)
        // The country picker is a popup attached to the window, so the wait is on the decor view.
        waitFor { login.window.decorView.findViewById<RecyclerView>(R.id.rv_country) != null }
        val countries = login.window.decorView.findViewById<RecyclerView>(R.id.rv_country)
        // Without a measure and layout the RecyclerView makes no row views, and childCount would
        // be 0.
        countries.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        countries.layout(0, 0, 800, 4000)
        (0 until countries.childCount).map { countries.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_code).text == "+86" }.performClick()
        assertEquals("+86", mobile.findViewById<TextView>(R.id.tvCountryCode).text)

        // A 5-digit number is rejected locally before any code is sent.
        mobile.input(R.id.mobileTv, "12345")
        mobile.click(R.id.sw_mobile_reg_code)
        assertEquals(login.getString(R.string.str_illegal_phone_number_hint), lastToast())
        mobile.input(R.id.mobileTv, "13800138000")
        mobile.click(R.id.sw_mobile_reg_code)
        val button = mobile.findViewById<TextView>(R.id.sw_mobile_reg_code)
        // Seeing 60 and then 58 shows the countdown is ticking, and the button stays unclickable
        // while it runs.
        waitFor { button.text.contains("60") }
        waitFor { button.text.contains("58") }
        assertFalse(button.isClickable)

        // The backend keeps each sent code under a key of purpose, country code and number.
        mobile.input(R.id.sw_mobile_reg_et, backend.login.sms.getValue("login +86 13800138000"))
        login.top()!!.click(R.id.checkbox)
        mobile.click(R.id.sw_mobile_verify_next)
        waitFor { login.isFinishing }
        // The SMS login created an account for this number and logged in as it.
        assertEquals(backend.login.mobiles.getValue("+86 13800138000").uid, UserInfo.getUserid())
    }

    @Test
    fun guestLoginIsOfferedWhenTheConfigAllowsIt() {
        val login = openLogin()
        // From the mobile tab, the dialog's account pick shows the account form.
        val view = login.top()!!
        (login.findViewById<ViewGroup>(R.id.mCommonTabLayout).getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        // The other-login entry opens a dialog on top, and the account choice in it goes back to
        // the view with the account form shown.
        view.click(R.id.tv_other_login_frame)
        login.top()!!.click(R.id.sw_account_signIn)
        waitFor { login.top() == view }
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.mAccountLayout).visibility)
        // Advances the main looper a second before the next click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        login.top()!!.click(R.id.tv_other_login_frame)
        // The quick sign-in is the guest login.
        login.top()!!.click(R.id.sw_quickly_signIn)
        waitFor { login.isFinishing }
        val guest = backend.login.guests.values.single()
        assertEquals(guest.uid, UserInfo.getUserid())

        UserInfo.exitLogin()
        UserInfo.setAccounts(emptyList())
        // With isTourist 0 in the config, a new game start fetches it again, and the guest entry
        // must be hidden.
        backend.config["isTourist"] = 0
        Robolectric.buildActivity(GameActivity::class.java).setup()
        waitFor { U16gwSDK.getConfigurator().getGameBackground()?.isTouristOn() == false }
        assertEquals(View.GONE, openLogin().findViewById<View>(R.id.tv_other_login_frame).visibility)
    }

    @Test
    fun forgottenPasswordIsResetBySmsToTheBoundMobile() {
        val carol = backend.addAccount("carol", "old")
        // Binds the mobile number to carol on the backend; the reset code goes to it.
        backend.login.mobiles["+1 5550100"] = carol
        val login = openLogin()
        login.findViewById<View>(R.id.mAccountLayout).click(R.id.ll_forget)
        val forget = login.top()!!
        forget.input(R.id.sw_account, "carol")
        forget.input(R.id.mobileTv, "5550100")
        forget.click(R.id.sw_auth_code_btn)
        // The code is sent asynchronously, under a key starting with forget.
        waitFor { backend.login.sms.containsKey("forget +1 5550100") }
        forget.input(R.id.sw_auth_code, backend.login.sms.getValue("forget +1 5550100"))
        forget.input(R.id.sw_pass, "new")
        // Unequal new passwords are refused locally before any request.
        forget.input(R.id.sw_confirm_pass, "newer")
        forget.click(R.id.btn_login)
        assertEquals(login.getString(R.string.str_password_unequal_hint), lastToast())
        forget.input(R.id.sw_confirm_pass, "new")
        forget.click(R.id.btn_login)
        waitFor { lastToast() == login.getString(R.string.str_reset_password_success_hint) }
        // The backend now holds the new password.
        assertEquals("new", carol.pass)
        // Back on the login view.
        waitFor { login.top() != forget }
        assertNotNull(login.top()!!.findViewById<View>(R.id.mAccountLayout))
    }

    @Test
    fun thirdPartySignInsLogInByTheirOpenIds() {
        val uids = HashMap<String, String>()
        // Google comes twice, so its second round checks that the same provider account maps to
        // the same game account.
        for ((button, type) in listOf(R.id.sw_google to "google", R.id.sw_facebook to "facebook",
                R.id.sw_twitter to "twitter", R.id.sw_line to "line", R.id.sw_google to "google")) {
            UserInfo.exitLogin()
            UserInfo.setAccounts(emptyList())
            val login = openLogin()
            login.top()!!.click(R.id.checkbox)
            login.top()!!.click(button)
            waitFor { login.isFinishing }
            val user = UserInfo.getLogInUser()!!
            assertEquals(type, user.mLogInType)
            // The same provider account logs in to the same game account.
            assertEquals(uids.getOrPut(type) { user.userid!! }, user.userid)
        }
        // Four providers, four backend entries and four distinct game accounts.
        assertEquals(4, backend.login.thirds.size)
        assertEquals(4, uids.values.toSet().size)

        // TikTok answers at the redirect URI; the code is exchanged for the account's open id.
        UserInfo.exitLogin()
        UserInfo.setAccounts(emptyList())
        val login = openLogin()
        login.top()!!.click(R.id.checkbox)
        login.top()!!.click(R.id.sw_tiktok)
        // Pressing TikTok starts the provider's authorization intent.
        val answer = shadowOf(login).nextStartedActivity
        // The redirect is routed to the app's TikTok entry activity.
        assertEquals(TiktokEntryActivity::class.java.name, login.packageManager.resolveActivity(answer, 0)?.activityInfo?.name)
        // Creating that activity delivers the provider's answer and completes the login.
        Robolectric.buildActivity(TiktokEntryActivity::class.java, answer).setup()
        waitFor { login.isFinishing }
        assertEquals("TikTok", UserInfo.getLogInUser()!!.mLogInType)
        // The backend keys the entry as TikTok followed by the open id from the provider.
        assertEquals(SignInService.signIn("TikTok").openId, backend.login.thirds.keys.single { it.startsWith("TikTok ") }.substringAfter(' '))
    }

    @Test
    fun theSignInOverlayWaitsItsWholeTimeoutOnEveryRequest() {
        val frame = openLogin().top()!!.find<HttpRequestFrame>()!!
        val looper = shadowOf(Looper.getMainLooper())
        // Times: loading starts at 0 s; at 10 s content shows and loading starts again; at 20 s
        // the frame is still in its request state and at 26 s it is not, so each showLoading
        // restarts a timeout that showContent does not end.
        frame.showLoading()
        looper.idleFor(Duration.ofSeconds(10))
        frame.showContent()
        frame.showLoading()
        looper.idleFor(Duration.ofSeconds(10))
        assertTrue(frame.isHttpsRequest())
        looper.idleFor(Duration.ofSeconds(6))
        assertFalse(frame.isHttpsRequest())
    }

    @Test
    fun signInsWaitForThePolicyBox() {
        val login = openLogin()
        // Each third-party button, with the policy box unticked, only shows the tip toast.
        for (button in listOf(R.id.sw_facebook, R.id.sw_twitter, R.id.sw_line, R.id.sw_tiktok)) {
            login.top()!!.click(button)
            assertEquals(login.getString(R.string.tip), lastToast())
        }
        // A wait that passes at once, giving posted work a turn before the negative checks.
        waitFor { true }
        assertFalse(login.isFinishing)
        assertFalse(paths().contains("/loginthird"))
        // Not even the TikTok authorization intent was started.
        assertEquals(null, shadowOf(login).nextStartedActivity)
    }

    /** The saved accounts' drop-down, laid out. */
    private fun accountList(): ListView =
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.find<ListView>()!!.apply {
            // Measured and laid out so the popup's list makes its row views.
            measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 800, 1000)
        }

    @Test
    fun historyLoginListsNewestFirstPicksDeletesAndLogsInByToken() {
        // Three logins saved with nicks a, b and c; the 5 ms sleeps give each a distinct time, so
        // the newest-first order is fixed.
        val saved = listOf("a", "b", "c").map { nick ->
            Thread.sleep(5)
            backend.logInNewUser().also { UserInfo.saveLogInUser(UserInfo.getLogInUser()!!.apply { user = nick }) }
        }
        // Logging out keeps the saved accounts, so the screen opens on the saved-account view.
        UserInfo.exitLogin()
        val login = openLogin()
        val token = login.top()!!
        val name = token.findViewById<TextView>(R.id.tv_username)
        // The newest saved account, c, is shown first.
        assertEquals("c", name.text)
        // "Other login" opens the login view; back comes back to the saved accounts.
        token.click(R.id.rl_other_login)
        assertNotEquals(token, login.top())
        login.onBackPressed()
        waitFor { login.top() == token }

        token.click(R.id.tv_username)
        // The list runs c, b, a, so row 1 is b.
        accountList().let { it.performItemClick(it.getChildAt(1), 1, 1) }
        assertEquals("b", name.text)
        token.click(R.id.tv_username)
        val list = accountList()
        // Deleting one above the picked account keeps it picked; deleting the picked one shows the first.
        list.getChildAt(0).findViewById<View>(R.id.sw_login_delete).performClick()
        assertEquals("b", name.text)
        accountList().getChildAt(0).findViewById<View>(R.id.sw_login_delete).performClick()
        assertEquals("a", name.text)
        // The list object read earlier now counts only a.
        assertEquals(1, list.count)
        token.click(R.id.btn_login)
        waitFor { login.isFinishing }
        // A saved account logs in by token, so the last call is /token.
        assertEquals("/token", backend.calls.last().path)
        assertEquals(saved[0].uid, UserInfo.getUserid())
        assertEquals(listOf(saved[0].uid), UserInfo.getAccountList().map { it.userid })
    }

    @Test
    fun firstLaunchAgreementComesBeforeTheTokenLogin() {
        // Logging in saves the account; logging out then leaves it for the saved-account view.
        val saved = backend.logInNewUser()
        UserInfo.exitLogin()
        U16gwSDK.getConfigurator().firstLaunched(true)
        val login = openLogin()
        // On first launch the login button opens the agreement dialog before anything is sent.
        login.top()!!.click(R.id.btn_login)
        val dialog = login.window.decorView.find<LoginAlertDialog>()!!
        assertTrue(dialog.findViewById<TextView>(R.id.tv_message_content).text.startsWith("Terms of use\nPrivacy policy"))
        // Not agreeing shows the dialog's second layout.
        dialog.click(R.id.btn_nu_agree)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.mSecondLayout).visibility)
        // Dismissing the dialog sends no /token request.
        dialog.dismiss()
        waitFor { true }
        assertFalse(paths().contains("/token"))

        login.top()!!.click(R.id.btn_login)
        login.window.decorView.find<LoginAlertDialog>()!!.click(R.id.btn_agree)
        waitFor { login.isFinishing }
        assertEquals(saved.uid, UserInfo.getUserid())
        // Agreeing lets the token login go ahead and clears the first-launch flag.
        assertFalse(U16gwSDK.getConfigurator().isFirstLaunched())
    }

    @Test
    fun policyTermsAndContactLinksOpenTheirPages() {
        val login = openLogin()
        val view = login.top()!!
        view.click(R.id.tv_policy)
        // The policy page is pushed as a web view inside the panel.
        assertTrue(login.top()!!.find<android.webkit.WebView>().let { shadowOf(it).lastLoadedUrl }.endsWith("/policy.html"))
        // Back pops the page and shows the login view again.
        login.onBackPressed()
        waitFor { login.top() == view }
        view.click(R.id.tv_server)
        assertTrue(login.top()!!.find<android.webkit.WebView>().let { shadowOf(it).lastLoadedUrl }.endsWith("/service.html"))
        login.findViewById<View>(R.id.mAccountLayout).click(R.id.contact_sever)
        // The contact link opens the gift-bag screen.
        assertEquals(GiftBagV2Activity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
    }

    @Test
    fun logoutAndSwitchAccountClearTheUserAndTellTheGame() {
        // Both ways out of a session, each run on a fresh Google login.
        for (leave in listOf<() -> Unit>({ NtModule.AuthLogout("{}") }, { NtModule.SwitchAccount("{}") })) {
            UserInfo.setAccounts(emptyList())
            val login = openLogin()
            login.top()!!.click(R.id.checkbox)
            login.top()!!.click(R.id.sw_google)
            waitFor { login.isFinishing }
            val openId = SignInService.signIn("google").openId
            // A game started after login logs in to IM and shows the floating icon.
            val played = Robolectric.buildActivity(GameActivity::class.java).setup().get()
            waitFor { GameIm.getInstance().isLogin() && played.window.decorView.find<SevenGioChiIconFloatView>() != null }

            leave()
            waitFor { lastMessage() == "GameInit.onLogout(onLogout)" }
            assertTrue(UserInfo.isLoginOut())
            // Leaving removes the floating icon and ends the IM session.
            assertEquals(null, played.window.decorView.find<SevenGioChiIconFloatView>())
            waitFor { !GameIm.getInstance().isLogin() }
            // A new sign-in gives another open id, so the provider was signed out too.
            assertNotEquals(openId, SignInService.signIn("google").openId)
            // Signed out so the next round starts with no provider session.
            SignInService.signOut("google")
        }
    }

    @Test
    fun a400ReplyLogsOutClosesTheScreenAndTellsTheGame() {
        val me = backend.logInNewUser()
        val login = openLogin()
        // /token's 400 is its own answer: the user stays.
        var answered = false
        // A direct /token request with an unknown token, whose error reaches only this callback.
        RestClient.builder(DataConvert<Any>()).url("/token").params("token", "gone").error { _, _ -> answered = true }.build().post()
        waitFor { answered }
        // A 400 from /token leaves the user logged in.
        assertFalse(UserInfo.isLoginOut())

        me.token = ""
        // With the server token blanked, the /imUserSign 400 logs out, closes the login screen,
        // tells the game and shows the toast below.
        RestClient.builder(DataConvert<Any>()).url("/imUserSign").build().post()
        waitFor { lastMessage() == "GameInit.onLogout(onLogout)" }
        assertTrue(login.isFinishing)
        assertTrue(UserInfo.isLoginOut())
        assertEquals("login expired", lastToast())
    }
}
