package auth.u16gw.com.body.paying

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ListView
import auth.u16gw.com.R
import auth.u16gw.logInNewUser
import auth.u16gw.startBackend
import auth.u16gw.waitFor
import backend.Backend
import backend.pay
import com.example.qiwan_pay.webs.PayWebViewActivity
import com.example.qiwan_pay.webs.views.PayWebView
import com.solsavio.NtModule
import com.unity3d.player.UnityPlayer
import host.GameActivity
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PayingActivityTest {
    private lateinit var backend: Backend
    private lateinit var game: GameActivity

    @Before
    fun setUp() {
        backend = startBackend()
        backend.logInNewUser()
        game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        UnityPlayer.MESSAGES.clear()
    }

    @After
    fun tearDown() = backend.stop()

    private val purchase = """{"serverId":"s1","RoleId":"r1","ProductId":"gem60","ItemName":"60 Gems","Mount":6,
        "RoleLevel":12,"RoleName":"Hero","Order":"g-1"}"""

    /** The game buys; the pay sheet opens and lists /payments' methods. */
    private fun openSheet(): PayingActivity {
        NtModule.BuyProduct(purchase)
        waitFor { shadowOf(game).peekNextStartedActivity() != null }
        val sheet = Robolectric.buildActivity(PayingActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        waitFor { (sheet.findViewById<ListView>(R.id.mListView)?.adapter?.count ?: 0) > 0 }
        return sheet
    }

    /** Picks the method and presses pay; gives the screen the order opened. */
    private fun pay(sheet: PayingActivity, payType: String): Intent? {
        val list = sheet.findViewById<ListView>(R.id.mListView)
        list.performItemClick(null, backend.pay.methods.indexOfFirst { it.payType == payType }, 0)
        sheet.findViewById<android.view.View>(R.id.sw_pay_btn).performClick()
        waitFor { backend.calls.any { it.path == "/pay" } }
        waitFor { shadowOf(sheet).peekNextStartedActivity() != null || sheet.isFinishing }
        return shadowOf(sheet).nextStartedActivity
    }

    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun webPaymentPaidOnTheCashierReachesTheGame() {
        val sheet = openSheet()
        val open = pay(sheet, "webpay")!!
        assertEquals(PayWebViewActivity::class.java.name, open.component?.className)
        val web = Robolectric.buildActivity(PayWebViewActivity::class.java, open).setup().get()
        val view = web.findViewById<android.view.ViewGroup>(R.id.web_container).getChildAt(0) as PayWebView
        val cashier = shadowOf(view).lastLoadedUrl
        val order = backend.pay.orders.single()
        assertEquals("${backend.root}/cashier?order=${order.id}", cashier)
        // The player pays on the cashier page (a test's billing takes the money); it goes on to pay_success.html.
        backend.pay.charge = { true }
        val page = URL(cashier.replace("/cashier", "/cashier/pay")).readText()
        val next = Regex("location.replace\\('([^']+)'\\)").find(page)!!.groupValues[1]
        shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, request(backend.root + next))
        assertTrue(web.isFinishing)
        shadowOf(sheet).receiveResult(open, shadowOf(web).resultCode, shadowOf(web).resultIntent)
        assertTrue(order.paid)
        assertTrue(sheet.isFinishing)
        assertTrue(ShadowLog.getLogsForTag("Unity").any { it.msg == "pay success!" })
        NtModule.OnBuyProductFinished()
        assertEquals(listOf("GameInit.onPurchaseSuccess(onPurchaseSuccess)"), UnityPlayer.MESSAGES)
    }
}
