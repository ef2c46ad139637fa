/*
 * Builds the pay web panel: a header showing the app icon and name, a PayWebView filling
 * web_container, and a back button. The chained setters store the referer, pay type, URL and
 * half-width flag. initView hands the first three to PayWebView.withLoad, and layoutParams reads
 * the flag. The back button first steps back through the web history. When there is no history
 * left, it asks an IPayWebViewActivity host to set its result and then removes the holder. Both
 * removal paths destroy the web view.
 */
package com.example.qiwan_pay.webs

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import auth.u16gw.com.R
import auth.u16gw.com.base.gadgets.abs_view_holder.AbsViewHolder

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.example.qiwan_pay.webs.views.PayWebView

class PayWebViewViewHolder(context: Context, mParentView: ViewGroup) :
    AbsViewHolder(context, mParentView), View.OnClickListener {

    /**
     * Stays null until initView runs. A removal before that point skips onDestroy.
     */
    private var mPayWebView: PayWebView? = null

    private var mReferer = ""
    private var mPayType = ""
    private var mUrl = ""

    /**
     * When true, the panel takes the left half of the screen instead of the whole screen.
     */
    private var isHalf: Boolean = false

    fun setUrl(mUrl: String): PayWebViewViewHolder {
        this.mUrl = mUrl
        return this
    }

    fun setReferer(mReferer: String): PayWebViewViewHolder {
        this.mReferer = mReferer
        return this
    }

    fun setPayType(mPayType: String): PayWebViewViewHolder {
        this.mPayType = mPayType
        return this
    }

    fun isByHalf(isHalf: Boolean): PayWebViewViewHolder {
        this.isHalf = isHalf
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.chanel_app_pay_web_view
    }

    override fun initView() {
        mContentView?.findViewById<ImageView>(R.id.sw_web_view_icon)
            ?.setImageResource(AppUtils.getAppIconId())
        mContentView?.findViewById<TextView>(R.id.sw_web_view_title)
            ?.text = AppUtils.getAppName()
        val mWebViewContainer = mContentView?.findViewById<ViewGroup>(R.id.web_container)
        // A new web view is created each time initView runs and is added at full size to the
        // container.
        mPayWebView = PayWebView(mContext)
        mWebViewContainer?.addView(
            mPayWebView,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        // The values are read here, so setter calls made after initView do not reach the web view.
        mPayWebView?.withLoad(mReferer, mPayType, mUrl)
        mContentView?.findViewById<View>(R.id.sw_web_view_back)
            ?.setOnClickListener(this)
    }

    /**
     * Only delegates to the base class and adds no behaviour of its own.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        super.onStateChanged(source, event)
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            // For example, a 1080-pixel-wide screen gives a 540-pixel panel that is anchored to
            // the start edge and keeps the full screen height.
            if (isHalf) {
                gravity = Gravity.START
                height = ScreenUtils.getAppScreenHeight()
                width = (ScreenUtils.getAppScreenWidth() * 0.5f).toInt()
            } else {
                height = ScreenUtils.getAppScreenHeight()
                width = ScreenUtils.getAppScreenWidth()
            }
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.sw_web_view_back) {
            // While the page has history, the back button only navigates back and keeps the panel
            // open.
            if (mPayWebView?.canGoBack() == true) {
                mPayWebView?.goBack()
                return
            }
            // A context without IPayWebViewActivity sets no result, but the holder is still
            // removed.
            if (mContext is IPayWebViewActivity) {
                (mContext as IPayWebViewActivity).pageBack()
            }
            // Reached only when the web view has no history left, or when the web view is null.
            removeFromParent()
        }
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        // The web view is destroyed after the base removal runs.
        mPayWebView?.onDestroy()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        // Mirrors removeAllFromParent, so the web view is destroyed on a single removal as well.
        mPayWebView?.onDestroy()
    }
}
