/*
 * Walks the purchase flow from the game's BuyProduct call through the pay-method sheet
 * (PayingActivity) to each payment screen and back, against a local backend whose pay module keeps
 * the offered methods and the orders made. setUp starts the backend, logs a new user in, starts
 * GameActivity and empties the Unity message list. openSheet, press and pay take the steps in
 * order: build the sheet from the intent the game started, wait for its list to fill, pick a row
 * and press pay, then capture the screen that opens. Each child screen's result is handed back to
 * the sheet with receiveResult, and the game side is checked through Unity log lines and messages.
 */
package auth.u16gw.com.body.paying

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import auth.u16gw.com.R
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.body.h5.SevenGioChiWebViewActivity
import auth.u16gw.com.body.h5.webRequest
import auth.u16gw.com.body.ring_up.UserLoginActivity
import auth.u16gw.com.body.tribute.GiftBagV2Activity
import auth.u16gw.logInNewUser
import auth.u16gw.startBackend
import auth.u16gw.waitFor
import backend.Backend
import backend.pay
import com.example.qiwan_pay.ByAndroidPayingActivity
import com.example.qiwan_pay.webs.PayWebViewActivity
import com.example.qiwan_pay.webs.views.PayWebView
import com.example.qiwan_pay.wxapi.WXPayEntryActivity
import com.solsavio.NtModule
import com.unity3d.player.UnityPlayer
import host.GameActivity
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PayingActivityTest {
    private lateinit var backend: Backend
    /**
     * The running game activity; NtModule calls start their screens from it, so tests read its
     * started intents.
     */
    private lateinit var game: GameActivity

    @Before
    fun setUp() {
        backend = startBackend()
        backend.logInNewUser()
        game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        // Cleared after startup, so checks on the last message see only what this test caused.
        UnityPlayer.MESSAGES.clear()
    }

    @After
    fun tearDown() = backend.stop()

    /**
     * Mount 6 is what the sheet shows as $6.00; Order g-1 is the game's order id, which the
     * backend stores in the order's fields.
     */
    private val purchase = """{"serverId":"s1","RoleId":"r1","ProductId":"gem60","ItemName":"60 Gems","Mount":6,
        "RoleLevel":12,"RoleName":"Hero","Order":"g-1"}"""

    /** The game buys; the pay sheet opens and lists /payments' methods. */
    private fun openSheet(): PayingActivity {
        NtModule.BuyProduct(purchase)
        // BuyProduct starts the sheet asynchronously; peek leaves the intent in place for the next
        // line to take.
        waitFor { shadowOf(game).peekNextStartedActivity() != null }
        // Robolectric does not launch started activities, so the sheet is built by hand from the
        // intent the game fired.
        val sheet = Robolectric.buildActivity(PayingActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        // A non-empty adapter means the /payments answer has been shown; a missing list or adapter
        // counts as 0.
        waitFor { (sheet.findViewById<ListView>(R.id.mListView)?.adapter?.count ?: 0) > 0 }
        return sheet
    }

    /** Picks the method and presses pay. */
    private fun press(sheet: PayingActivity, payType: String, row: Int = backend.pay.methods.indexOfFirst { it.payType == payType }) {
        // A null view is enough for the list's item-click handling to select the row.
        sheet.findViewById<ListView>(R.id.mListView).performItemClick(null, row, 0)
        sheet.findViewById<View>(R.id.sw_pay_btn).performClick()
    }

    /** Pays with the method; gives the screen the order opened. */
    private fun pay(sheet: PayingActivity, payType: String): Intent {
        press(sheet, payType)
        // Paying is asynchronous; the wait ends once the sheet has started a screen.
        waitFor { shadowOf(sheet).peekNextStartedActivity() != null }
        return shadowOf(sheet).nextStartedActivity
    }

    /**
     * Reads the text view of the custom toast layout first and falls back to a plain toast's text.
     */
    private fun lastToast() =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_text)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()

    /**
     * The game's callbacks are checked through log lines under the Unity tag.
     */
    private fun gameHeard(msg: String) = ShadowLog.getLogsForTag("Unity").any { it.msg == msg }

    @Test
    fun webPaymentPaidOnTheCashierReachesTheGame() {
        val sheet = openSheet()
        // Item name and amount are separated by a tab, with Mount 6 shown as $6.00.
        assertEquals("60 Gems\t$6.00", sheet.findViewById<TextView>(R.id.sw_pay_order).text.toString())
        val open = pay(sheet, "webpay")
        assertEquals(PayWebViewActivity::class.java.name, open.component?.className)
        val web = Robolectric.buildActivity(PayWebViewActivity::class.java, open).setup().get()
        val view = web.findViewById<ViewGroup>(R.id.web_container).getChildAt(0) as PayWebView
        val cashier = shadowOf(view).lastLoadedUrl
        // A secure cashier page loads no plain-http part.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.settings.mixedContentMode)
        // single() also proves that pressing pay made exactly one order.
        val order = backend.pay.orders.single()
        assertEquals("${backend.root}/cashier?order=${order.id}", cashier)
        // The cashier page is loaded with the backend root as its Referer header.
        assertEquals(backend.root, shadowOf(view).lastAdditionalHttpHeaders["Referer"])
        // The player pays on the cashier page (a test's billing takes the money); it goes on to pay_success.html.
        backend.pay.charge = { true }
        // Requesting /cashier/pay with the same query pays the order; the page it returns
        // redirects with location.replace.
        val page = URL(cashier.replace("/cashier", "/cashier/pay")).readText()
        // Takes the quoted argument of the first location.replace call, the page to go on to.
        val next = Regex("location.replace\\('([^']+)'\\)").find(page)!!.groupValues[1]
        // Handing that URL to the web view's client is how the web screen learns of the payment
        // and finishes.
        shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, webRequest(backend.root + next))
        assertTrue(web.isFinishing)
        // Robolectric does not deliver results between activities, so the web screen's result goes
        // to the sheet by hand.
        shadowOf(sheet).receiveResult(open, shadowOf(web).resultCode, shadowOf(web).resultIntent)
        assertTrue(order.paid)
        assertTrue(sheet.isFinishing)
        assertTrue(gameHeard("pay success!"))
        // Only after OnBuyProductFinished does the success notice reach the game as a message.
        NtModule.OnBuyProductFinished()
        assertEquals("GameInit.onPurchaseSuccess(onPurchaseSuccess)", UnityPlayer.MESSAGES.last())
    }

    @Test
    fun customPaymentOpensTheSignedConversionPage() {
        val sheet = openSheet()
        val open = pay(sheet, "custom")
        // The signed conversion link travels in the mUrl extra and the method in mPayType.
        val url = open.getStringExtra("mUrl")!!
        assertTrue(url.startsWith("${backend.root}/conversion?"))
        assertEquals("custom", open.getStringExtra("mPayType"))
        // The backend reads the link's signed fields: a custom order of the game's purchase.
        assertTrue(URL(url).readText().contains("60 Gems 6.00"))
        val order = backend.pay.orders.single()
        // The order made is of type custom and holds the game's order id, g-1.
        assertEquals("custom" to "g-1", order.payType to order.fields["order"])
        // Leaving the page by back closes the pay screen, with no result for the game.
        val web = Robolectric.buildActivity(PayWebViewActivity::class.java, open).setup().get()
        // The web screen loads exactly the link it was given.
        assertEquals(url, shadowOf(web.findViewById<ViewGroup>(R.id.web_container).getChildAt(0) as WebView).lastLoadedUrl)
        web.onBackPressed()
        shadowOf(sheet).receiveResult(open, shadowOf(web).resultCode, shadowOf(web).resultIntent)
        assertTrue(sheet.isFinishing)
        // Neither a success nor an error line reached the game.
        assertFalse(gameHeard("pay success!") || gameHeard("pay Error!"))
    }

    @Test
    fun browserPaymentOpensTheCashierInTheBrowser() {
        // Registers an activity with an http VIEW filter, so an http link resolves to an activity
        // in this package manager.
        val browser = ComponentName("org.browser", "org.browser.Main")
        shadowOf(game.packageManager).addActivityIfNotPresent(browser)
        shadowOf(game.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
        })
        val sheet = openSheet()
        val open = pay(sheet, "browserpay")
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("${backend.root}/cashier?order=${backend.pay.orders.single().id}", open.dataString)
        // The sheet stays open while the browser has the cashier.
        assertFalse(sheet.isFinishing)
    }

    @Test
    fun alipayAnswersUnpaidAndTheGameHearsError() {
        val sheet = openSheet()
        val open = pay(sheet, "alipay")
        // Alipay opens the native pay activity, not a web screen.
        assertEquals(ByAndroidPayingActivity::class.java.name, open.component?.className)
        val native = Robolectric.buildActivity(ByAndroidPayingActivity::class.java, open).setup().get()
        // The native activity finishes by itself once the payment answers unpaid.
        waitFor { native.isFinishing }
        assertEquals(sheet.getString(R.string.apps_str_pay_cancel_hint), lastToast())
        shadowOf(sheet).receiveResult(open, shadowOf(native).resultCode, shadowOf(native).resultIntent)
        assertTrue(sheet.isFinishing)
        assertTrue(gameHeard("pay Error!"))
        // The order was made but not paid.
        assertFalse(backend.pay.orders.single().paid)
    }

    @Test
    fun weChatMiniProgramWaitsAndBackingOutIsAnError() {
        val sheet = openSheet()
        val open = pay(sheet, "wxmini")
        val native = Robolectric.buildActivity(ByAndroidPayingActivity::class.java, open).setup().get()
        // Opening the mini-program screen sets the WeChat entry class's app id.
        assertEquals("wx00000000000000", WXPayEntryActivity.appId)
        // Unlike alipay, this screen stays open waiting for the payment.
        assertFalse(native.isFinishing)
        native.onBackPressed()
        shadowOf(sheet).receiveResult(open, shadowOf(native).resultCode, shadowOf(native).resultIntent)
        assertTrue(gameHeard("pay Error!"))
    }

    @Test
    fun sheetLinksOpenTermsAndCustomerService() {
        val sheet = openSheet()
        // The tip link opens the terms page, whose URL and content come from the backend.
        sheet.findViewById<View>(R.id.sw_pay_tip).performClick()
        val terms = shadowOf(sheet).nextStartedActivity
        assertEquals(SevenGioChiWebViewActivity::class.java.name, terms.component?.className)
        assertEquals("${backend.root}/service.html", terms.getStringExtra("url"))
        assertTrue(URL(terms.getStringExtra("url")).readText().contains(backend.protocol))
        sheet.findViewById<View>(R.id.mServiceName).performClick()
        val service = shadowOf(sheet).nextStartedActivity
        assertEquals(GiftBagV2Activity::class.java.name, service.component?.className)
        // Customer service opens the gift-bag screen on page index 2 and closes the sheet.
        assertEquals(2, service.getIntExtra("mPageIndex", 0))
        assertTrue(sheet.isFinishing)
    }

    @Test
    fun badPurchaseJsonOpensNoPayScreen() {
        NtModule.OnBuyProductFinished()
        // Neither call may open a screen: the first is not JSON, the second renames the Order key
        // so the game's order id is missing.
        NtModule.BuyProduct("{not json")
        NtModule.BuyProduct(purchase.replace("\"Order\":\"g-1\"", "\"Ord\":\"g-1\""))
        // Runs every task posted to the main looper, so any screen the calls would open has been
        // started before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(game).nextStartedActivity)
        assertTrue(ShadowLog.getLogsForTag("Unity").any { it.msg.startsWith("call pay Error:") })
    }

    @Test
    fun purchaseWhileLoggedOutOpensTheLoginScreen() {
        // Clears the stored user, so a purchase cannot go ahead.
        UserInfo.saveLogInUser(null)
        NtModule.BuyProduct(purchase)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(UserLoginActivity::class.java.name, shadowOf(game).nextStartedActivity.component?.className)
    }

    @Test
    fun emptyPayMethodListShowsTheEmptyStateAndPaysNothing() {
        backend.pay.methods.clear()
        NtModule.BuyProduct(purchase)
        waitFor { shadowOf(game).peekNextStartedActivity() != null }
        val sheet = Robolectric.buildActivity(PayingActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        // The empty-state view shows once the empty /payments answer has been applied.
        waitFor { sheet.findViewById<View>(R.id.empty_text)?.isShown == true }
        assertFalse(sheet.findViewById<View>(R.id.mListView).isShown)
        // Pressing pay with nothing picked only shows a toast and sends no /pay request.
        sheet.findViewById<View>(R.id.sw_pay_btn).performClick()
        assertEquals(sheet.getString(R.string.str_choose_pay), lastToast())
        assertFalse(backend.calls.any { it.path == "/pay" })
    }

    @Test
    fun refusedOrderKeepsTheSheetAndSaysWhy() {
        val sheet = openSheet()
        // The method closes on the server while the sheet shows it.
        backend.pay.methods.removeAt(0)
        // Row 0 is passed because the default lookup runs on the changed server list and would no
        // longer find webpay at row 0.
        press(sheet, "webpay", 0)
        // The toast shows the server's refusal text.
        waitFor { lastToast() == "支付方式已關閉" }
        assertNull(shadowOf(sheet).nextStartedActivity)
        assertFalse(sheet.isFinishing)
        // A refused method makes no order, and the sheet stays open.
        assertTrue(backend.pay.orders.isEmpty())
    }
}
