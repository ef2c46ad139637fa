/*
 * Forwards WebView navigation and page start and finish events to a delegate. The delegate's
 * answer decides whether a URL load is taken over, and for page events the super call runs before
 * the delegate.
 */
package auth.u16gw.com.body.h5.widget

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class SevenGioChiWebViewWebViewClient(private val mDelegate: SevenGioChiWebViewWebViewClientDelegate) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return mDelegate.shouldOverrideUrlLoading(view, request)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        mDelegate.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        mDelegate.onPageFinished(view, url)
    }
}
