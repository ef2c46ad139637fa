/*
 * Shows a titled web page as a panel inside an AbsViewHolder container. Its leftTitle, rightTitle,
 * url and isHalfWidth are public so that a host such as SevenGioChiWebViewActivity can set them.
 * initView reads those values to fill the header, load the page and wire the back and switch
 * buttons. enterInAnim reveals the panel from the left. Removing the panel also destroys its web
 * view.
 */
package auth.u16gw.com.body.h5.view_holder

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import auth.u16gw.com.R
import auth.u16gw.com.base.apply.visibleFromLeftAnimation
import auth.u16gw.com.base.gadgets.abs_view_holder.AbsViewHolder
import auth.u16gw.com.base.gadgets.abs_view_holder.ViewHolderContentView
import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.com.body.h5.widget.SevenGioChiWebView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils

class JPlayWebViewViewHolder(context: Context, mParentView: ViewGroup) :
    AbsViewHolder(context, mParentView), View.OnClickListener {

    /**
     * 标题
     */
    var leftTitle = ""

    /**
     * 切换按钮 Text
     */
    var rightTitle = ""

    /**
     * 加载 url
     */
    var url = ""

    private var mIcon: ImageView? = null
    private var mTitle: TextView? = null
    private var mWebView: SevenGioChiWebView? = null
    private var mWebViewSw: TextView? = null

    /**
     * 是否是半屏
     */
    var isHalfWidth = false

    init {
        // The content is hidden at first; visibleFromLeftAnimation in enterInAnim is what reveals
        // it.
        mContentView?.visibility = View.GONE
    }

    override fun getLayoutId(): Int = R.layout.main_web_view_1

    override fun initView() {

        mIcon = mContentView?.findViewById(R.id.seven_pay_webview_icon)
        mTitle = mContentView?.findViewById(R.id.seven_pay_webview_title)
        mWebView = mContentView?.findViewById(R.id.seven_pay_WebViewFrame)
        mWebViewSw = mContentView?.findViewById(R.id.seven_pay_webview_sw)

        setUi()

        // The page is loaded from url as it stands when initView runs.
        mWebView?.withLoad(url)

        intArrayOf(
            R.id.seven_pay_webview_back, R.id.seven_pay_webview_sw
        ).forEach { mContentView?.findViewById<View>(it)?.setOnClickListener(this) }

    }


    private fun setUi() {
        mIcon?.setImageResource(AppUtils.getAppIconId())

        mTitle?.text = leftTitle
        mWebViewSw?.text = rightTitle

        // An empty rightTitle hides the switch button altogether.
        if (rightTitle.isEmpty()) {
            mWebViewSw?.visibility = View.GONE
        } else {
            mWebViewSw?.visibility = View.VISIBLE
        }

    }

    override fun onClick(v: View?) {
        when (v?.id ?: return) {
            // The back button removes only this panel, and the web view is destroyed with it.
            R.id.seven_pay_webview_back -> removeFromParent()
            R.id.seven_pay_webview_sw -> {
                // The cast needs an Activity context. The user data is cleared, then the host
                // activity finishes.
                val mActivity =  mContext as Activity
                U16gwSDK.userEvent().userClear(mActivity)
                mActivity.finish()
            }
        }
    }


    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.height = FrameLayout.LayoutParams.MATCH_PARENT
        // When isHalfWidth is true, a 1920 px wide screen gives a panel 960 px wide; otherwise the
        // panel fills its parent.
        params.width = if (isHalfWidth) (ScreenUtils.getScreenWidth() * 0.5f).toInt() else
            FrameLayout.LayoutParams.MATCH_PARENT


        return params
    }


    override fun enterInAnim(mPreView: ViewHolderContentView?) {
        mContentView?.visibleFromLeftAnimation()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        mWebView?.onDestroy()

    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        // The web view is destroyed here too, because clearing the whole container also drops this
        // panel.
        mWebView?.onDestroy()

    }

}
