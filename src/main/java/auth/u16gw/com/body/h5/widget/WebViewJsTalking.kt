/*
 * Bridge shown to page scripts. Its one callable method, notify_2, returns an empty string.
 */
package auth.u16gw.com.body.h5.widget

import android.app.Activity
import android.webkit.JavascriptInterface

open class WebViewJsTalking(private val mActivity: Activity){

    @JavascriptInterface
    fun notify_2():String = ""
}
