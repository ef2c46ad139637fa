/*
 * Hosts web pages in a WebView that is its own navigation, file-chooser and download handler: the
 * client objects built in init send their callbacks back into this view through the two delegate
 * interfaces. Links without an http prefix, and all downloads, go to other apps through
 * ACTION_VIEW intents. A URL containing pay_success.html ends the host Activity with result code
 * 55. File picks go through an activity result launcher that is registered on first use and kept
 * until onDestroy. The view must be built with an Activity context, and a file chooser needs an
 * AppCompatActivity, because those casts are unchecked.
 */
package auth.u16gw.com.body.h5.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity

class SevenGioChiWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs),
    SevenGioChiWebViewWebViewClientDelegate,
    SevenGioChiWebViewWebChromeClientDelegate,
    DownloadListener {

    private var isPageFinished = false
    /**
     * Read-only load state: true from onPageFinished until the next onPageStarted, and false
     * before any page has finished.
     */
    val onPageFinished get() = isPageFinished

    companion object{
        /**
         * Name under which the bridge is visible to page scripts, e.g. window.androidObject. The
         * constructor, onNewJsTalking and onDestroy all use it.
         */
        const val androidObject = "androidObject"
    }

    /**
     * The bridge is built from the constructing context, so inflating the view with a non-Activity
     * context throws ClassCastException here.
     */
    private var mWebViewJsTalking =WebViewJsTalking(context as Activity)

    init {
        settings.apply {
            javaScriptEnabled = true  //支持js
            useWideViewPort = true  //将图片调整到适合webview的大小
            loadWithOverviewMode = true  //缩放至屏幕的大小
            setSupportZoom(true)  //支持缩放
            builtInZoomControls = true  //设置缩放工具
            displayZoomControls = false  //隐藏webview缩放按钮
            savePassword = false  //不保存密码
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW  //https 页面不加载 http 子资源
        }
        // Empties the process-wide CookieManager each time one of these views is built. No session
        // carries into the new page, and other WebViews in the app lose their cookies too.
        clearCookies()
        webViewClient = SevenGioChiWebViewWebViewClient(this) //把WebViewClient通过传入设置为自己
        webChromeClient = SevenGioChiWebViewWebChromeClient(this) //wenViewChromeClient主要处理javascript的对话框、网站图标、网站的标题、加载进度等
        setDownloadListener(this)

        //js交互
        addJavascriptInterface(mWebViewJsTalking, androidObject)

    }

    /**
     * Registers a replacement bridge under the same name. WebView only shows injected objects to
     * pages loaded after the call, not to the current one.
     */
    fun onNewJsTalking(mWebViewJsTalking: WebViewJsTalking){
        addJavascriptInterface(mWebViewJsTalking, androidObject)
    }

    @Suppress("DEPRECATION")
    private fun clearCookies() {
        val cookieManager = CookieManager.getInstance()
        //清空所有Cookie
        cookieManager.removeAllCookie()
    }

    fun withLoad(mUrl: String) = loadUrl(mUrl)
    /**
     * Renders dataStr as UTF-8 HTML with mUrl as its base, so relative links and same-origin rules
     * resolve against mUrl. No history URL is given.
     */
    fun withLoad(mUrl: String, dataStr: String) =
        loadDataWithBaseURL(mUrl, dataStr, "text/html", "UTF-8", null)

    //WebViewClient Delegate
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A null request becomes the string "null", which falls through to the intent branch,
        // where a failed launch is caught.
        val mUrl = request?.url.toString()
        val activity = context as Activity
        // Checked first, so even an http payment-success URL closes the Activity with result 55
        // instead of loading.
        if (mUrl.contains("pay_success.html")) {
            activity.setResult(55, Intent())
            activity.finish()
        } else if (mUrl.startsWith("http")) {
            // http and https links load in this view itself. Returning true below stops WebView
            // from loading them a second time.
            view?.loadUrl(mUrl)  //输入url重定向
        } else {
            try {
                // Other schemes, e.g. a tel: link, are offered to outside apps. If no app can take
                // the link, the exception is only printed.
                val intent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(mUrl))
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                // Keeps the intent implicit, so only the system's resolution of the URI picks the
                // target app.
                intent.component = null
                intent.selector = null
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                activity.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // Every URL is handled in this method, so WebView never loads one on its own.
        return true  //重定向激活
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        isPageFinished = true
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // Reset on each new navigation, so the flag only reflects the latest page.
        isPageFinished = false
    }

    private var mFileChooserLauncher: ActivityResultLauncher<Intent>? = null
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Passes the chooser intent through unchanged and packs the raw result code and data intent
     * into a map. An empty Intent replaces null, so the casts in the result callback never see
     * null.
     */
    private val mFileChooserContract =
        object : ActivityResultContract<Intent, Map<String, Any>>() {
            override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Any> {
                return mapOf(
                    "resultCode" to resultCode,
                    "intent" to (intent ?: Intent())
                )
            }

            override fun createIntent(context: Context, input: Intent): Intent {
                return input
            }
        }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {

        // Throws ClassCastException unless the view sits in an AppCompatActivity.
        val activity = context as AppCompatActivity
        // Stored before launching, so the shared result callback answers this request and not an
        // earlier one.
        mFilePathCallback = filePathCallback

        if (mFileChooserLauncher == null) {
            // Registered lazily under the fixed key mWebView and then reused. Registering through
            // the registry directly skips the register-before-STARTED rule of
            // registerForActivityResult, but it then needs the explicit unregister in onDestroy.
            mFileChooserLauncher =
                activity.activityResultRegistry.register(
                    "mWebView",
                    mFileChooserContract
                ) { value ->
                    val filePathCallback = mFilePathCallback
                    if (filePathCallback != null) {
                        val resultCode = value["resultCode"] as Int
                        val intent = value["intent"] as Intent
                        filePathCallback.onReceiveValue(
                            WebChromeClient.FileChooserParams.parseResult(resultCode, intent)
                        )
                    }
                }
        }


        // Returning true tells WebView the callback will be answered through the launcher.
        mFileChooserLauncher?.launch(fileChooserParams?.createIntent())
        return true
    }

    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        // Only the URL is used; the user agent, disposition, MIME type and length are ignored, and
        // the viewer app decides how to fetch the file.
        val activity = context as Activity
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.setData(Uri.parse(url))
        activity.startActivity(intent)
    }

    /*
   * 返回键直接关闭所在的Activity，return true表示消费掉
   */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back never walks page history here; it always closes the host Activity.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            (context as Activity).finish()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Meant for the host's onDestroy. It also unregisters the file-chooser launcher, so the
     * registry no longer holds this view.
     */
    fun onDestroy() {
        //此处释放所有资源
        this.visibility = GONE
        this.removeAllViews()
        this.destroy()
        removeJavascriptInterface(androidObject)
        releaseAllWebViewCallback()
        mFileChooserLauncher?.unregister()
        mFileChooserLauncher = null
    }

    private fun releaseAllWebViewCallback() {
        try {
            // Uses reflection to clear the static sConfigCallback field of the hidden BrowserFrame
            // class. Where the class or field is absent, the lookup throws and the error is only
            // logged.
            val sConfigCallback =
                Class.forName("android.webkit.BrowserFrame")
                    .getDeclaredField("sConfigCallback")
            if (sConfigCallback != null) {
                sConfigCallback.isAccessible = true
                // A null receiver addresses the static field.
                sConfigCallback[null] = null
            }
        } catch (e: Exception) {
            Log.e("PayWebViewActivity", "ActivityWebView.class::$e")
        }
    }

}
