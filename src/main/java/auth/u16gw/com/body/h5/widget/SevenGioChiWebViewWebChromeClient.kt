/*
 * Forwards only the file-chooser event to the delegate, whose return value tells WebView whether
 * it took charge of the callback. All other chrome events keep their default handling.
 */
package auth.u16gw.com.body.h5.widget

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

class SevenGioChiWebViewWebChromeClient(private val mDelegate:SevenGioChiWebViewWebChromeClientDelegate):WebChromeClient() {

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        return mDelegate.onShowFileChooser(webView,filePathCallback,fileChooserParams)
    }
}
