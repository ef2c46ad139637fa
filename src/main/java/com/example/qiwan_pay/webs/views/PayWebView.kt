/*
 * A WebView that runs a payment page and decides where each navigation goes. withLoad stores the
 * Referer, and load attaches it to every later web load. The client hands each URL to onUrl, which
 * does one of three things: it finishes the host activity with a success result, reloads a web
 * link through load, or opens any other scheme in an outside app. The view's context must be an
 * Activity, since onUrl casts it.
 */
package com.example.qiwan_pay.webs.views

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The pay page. Pages load with the order's Referer; a pay_success.html page ends the host with
 * PayWebViewResult=true, and app schemes (weixin://, alipays://...) open the app that owns them.
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class PayWebView(context: Context) : WebView(context) {

    private var mReferer = ""

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A null request becomes an empty URL, which is neither the success page nor http,
                // so it takes the outside-app branch.
                return onUrl(request?.url?.toString() ?: "")
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun withLoad(referer: String, payType: String, url: String) {
        mReferer = referer
        load(url)
    }

    private fun load(url: String) {
        // An empty Referer sends no header at all rather than a blank one.
        if (mReferer.isEmpty()) loadUrl(url) else loadUrl(url, mapOf("Referer" to mReferer))
    }

    private fun onUrl(url: String): Boolean {
        val activity = context as Activity
        if (url.contains("pay_success.html")) {
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("PayWebViewResult", true))
            activity.finish()
        } else if (url.startsWith("http")) {
            load(url)
        } else {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Always true, so the WebView never follows a link itself and every page goes through
        // load, keeping the Referer.
        return true
    }

    fun onDestroy() {
        stopLoading()
        removeAllViews()
        destroy()
    }
}
