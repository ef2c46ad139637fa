/*
 * Robolectric tests of the SDK's in-app web pages against the test backend. They cover the terms
 * page and its logout button, and the policy panel inside the login screen. They also cover how
 * the web view routes links, exposes its JS object, feeds picked files back to file inputs and
 * ends the host on the pay success page. Before each test the game activity is built so the SDK
 * starts and the service root is known, and webRequest builds the navigation a client is asked
 * about.
 */
package auth.u16gw.com.body.h5

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.widget.TextView
import auth.u16gw.com.R
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.base.config.ApiPath
import auth.u16gw.com.body.h5.widget.SevenGioChiWebView
import auth.u16gw.com.body.h5.widget.WebViewJsTalking
import auth.u16gw.com.body.ring_up.UserLoginActivity
import auth.u16gw.logInNewUser
import auth.u16gw.startBackend
import auth.u16gw.waitFor
import backend.Backend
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf

/** A web view's navigation to url, as its client is asked about it. */
fun webRequest(url: String) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    // Reported as a main-frame, user-started GET with no headers, as a link tapped in the page
    // would be.
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

@RunWith(RobolectricTestRunner::class)
class SevenGioChiWebViewActivityTest {
    private lateinit var backend: Backend

    @Before
    fun setUp() {
        backend = startBackend()
        // The game starts the SDK; pages live under the root /api gives.
        Robolectric.buildActivity(GameActivity::class.java).setup()
        // The service URL starts with http only after the /api answer has arrived, so no page is
        // built before then.
        waitFor { ApiPath.serviceUrl().startsWith("http") }
    }

    @After
    fun tearDown() {
        // The logout's IM part finishes on the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        backend.stop()
    }

    /**
     * Builds and resumes the web activity on the service URL with the terms title; rightTitle is
     * the text for the page's extra button and is empty by default.
     */
    private fun page(rightTitle: String = "") = Robolectric.buildActivity(SevenGioChiWebViewActivity::class.java,
        SevenGioChiWebViewActivity.createIntent(RuntimeEnvironment.getApplication(), "服務條款", rightTitle, false, ApiPath.serviceUrl())
    ).setup().get()

    @Test
    fun webPageShowsTheServerPageAndItsButtonLogsOut() {
        backend.logInNewUser()
        val page = page("切換帳號")
        val web = page.findViewById<SevenGioChiWebView>(R.id.seven_pay_WebViewFrame)
        assertEquals("${backend.root}/service.html", shadowOf(web).lastLoadedUrl)
        // A secure page loads no plain-http part.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
        // The loaded URL is fetched for real from the test backend, so this checks that the server
        // serves the page, not just that the view asked for it.
        assertTrue(URL(shadowOf(web).lastLoadedUrl).readText().contains("<title>服務條款</title>"))
        assertEquals("服務條款", page.findViewById<TextView>(R.id.seven_pay_webview_title).text.toString())
        // Clicking the right-hand button logs the user out and closes the page.
        page.findViewById<View>(R.id.seven_pay_webview_sw).performClick()
        assertTrue(UserInfo.isLoginOut())
        assertTrue(page.isFinishing)
    }

    @Test
    fun loginScreenShowsThePolicyInItsInlinePanel() {
        // No saved user and no remembered accounts, so the login screen starts with nobody known.
        UserInfo.saveLogInUser(null)
        UserInfo.setAccounts(emptyList())
        val login = Robolectric.buildActivity(UserLoginActivity::class.java).setup().get()
        waitFor { login.findViewById<View>(R.id.tv_policy)?.isShown == true }
        login.findViewById<View>(R.id.tv_policy).performClick()
        val web = login.findViewById<SevenGioChiWebView>(R.id.sw_web_view_frame)
        assertEquals("${backend.root}/policy.html", shadowOf(web).lastLoadedUrl)
        // The progress bar goes once the page has loaded.
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        waitFor { !login.findViewById<View>(R.id.mProgressBar).isShown }
        login.findViewById<View>(R.id.sw_web_view_back).performClick()
        // Back removes the inline web view entirely rather than hiding it, and the policy link
        // shows again.
        waitFor { login.findViewById<View>(R.id.sw_web_view_frame) == null }
        assertTrue(login.findViewById<View>(R.id.tv_policy).isShown)
    }

    /** Robolectric has no WebView provider: a file chooser's result is the picked Uri. */
    @Implements(WebChromeClient.FileChooserParams::class)
    class ShadowFileChooserParams {
        /**
         * Replaces the static parseResult: a result with no data Uri gives null, and any other
         * gives a one-item array.
         */
        companion object {
            @JvmStatic
            @Implementation
            fun parseResult(resultCode: Int, data: Intent?): Array<Uri>? = data?.data?.let { arrayOf(it) }
        }
    }

    @Test
    @Config(shadows = [ShadowFileChooserParams::class])
    fun webViewRoutesLinksAndTalksToThePage() {
        val page = page()
        val web = page.findViewById<SevenGioChiWebView>(R.id.seven_pay_WebViewFrame)
        val client = shadowOf(web).webViewClient
        // A web link loads in place; another scheme opens its app.
        assertTrue(client.shouldOverrideUrlLoading(web, webRequest("${backend.root}/policy.html")))
        assertEquals("${backend.root}/policy.html", shadowOf(web).lastLoadedUrl)
        client.shouldOverrideUrlLoading(web, webRequest("weixin://dl/business"))
        assertEquals("weixin://dl/business", shadowOf(page).nextStartedActivity.dataString)
        // The page's JS object.
        assertEquals("", (shadowOf(web).getJavascriptInterface(SevenGioChiWebView.androidObject) as WebViewJsTalking).notify_2())
        // Each file input gets the file the player picks.
        val picked = ArrayList<String>()
        // Two file inputs in turn, each opening an ACTION_GET_CONTENT chooser for result; each
        // must get back only its own Uri, so a callback left over from the first input would show
        // up in the list.
        repeat(2) { i ->
            val callback = ValueCallback<Array<Uri>> { picked.add("input $i: ${it?.single()}") }
            shadowOf(web).webChromeClient.onShowFileChooser(web, callback, object : WebChromeClient.FileChooserParams() {
                override fun getMode() = MODE_OPEN
                override fun getAcceptTypes() = arrayOf("image/*")
                override fun isCaptureEnabled() = false
                override fun getTitle(): CharSequence? = null
                override fun getFilenameHint(): String? = null
                override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            })
            val chooser = shadowOf(page).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.action)
            // The result is delivered to the activity, which passes it to the waiting callback
            // through parseResult.
            shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/$i")))
        }
        assertEquals(listOf("input 0: content://media/0", "input 1: content://media/1"), picked)
        // The pay result page ends the host.
        client.shouldOverrideUrlLoading(web, webRequest("${backend.root}/pay_success.html"))
        // After the pay success page this activity's result code is 55, not the RESULT_OK that
        // PayWebView sets, so a caller must check for that value.
        assertEquals(55, shadowOf(page).resultCode)
        assertTrue(page.isFinishing)
    }
}
