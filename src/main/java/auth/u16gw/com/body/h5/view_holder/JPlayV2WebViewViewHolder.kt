/*
 * Shows a titled web page as a panel inside an AbsViewHolder container; the panel starts hidden
 * and zooms in when it enters. initView looks up the views, makes the web view background
 * transparent, fills the header from leftTitle and rightTitle, loads url and wires the back and
 * switch buttons. It then polls the web view every 500 ms until onPageFinished is true and then
 * fades the progress bar out. setWebUrl and setTitleTxt return the holder so that calls can be
 * chained. Removing the panel also destroys the web view.
 */
package auth.u16gw.com.body.h5.view_holder

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import auth.u16gw.com.R
import auth.u16gw.com.base.apply.goneAlphaAnimation
import auth.u16gw.com.base.gadgets.abs_view_holder.AbsViewHolder
import auth.u16gw.com.base.gadgets.abs_view_holder.ViewHolderContentView
import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.com.body.h5.widget.SevenGioChiWebView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

class JPlayV2WebViewViewHolder(context: Context, mParentView: ViewGroup, ) :
    AbsViewHolder(context, mParentView), View.OnClickListener {
    companion object{
        private const val TAG = "V2WebViewViewHold"
    }
    /**
     * 标题
     */
    private var leftTitle: String = ""

    /**
     * 切换按钮 Text
     */
    private var rightTitle: String = ""

    /**
     * 加载 url
     */
    private var url: String = ""

    private var mProgressBar: ProgressBar? = null
    private var mIcon: ImageView? = null
    private var mTitle: TextView? = null
    private var mWebView: SevenGioChiWebView? = null
    private var mWebViewSw: TextView? = null

    /**
     * 是否是半屏
     */
    private var isHalfWidth = false


    fun setWebUrl(url: String): JPlayV2WebViewViewHolder {
        this.url = url
        return this
    }

    fun setTitleTxt(leftTitle: String): JPlayV2WebViewViewHolder {
        this.leftTitle = leftTitle
        return this
    }


    init {
        // The content stays hidden until enterInAnim makes it visible, so it does not show before
        // the zoom starts.
        mContentView?.visibility = View.GONE
    }

    override fun getLayoutId(): Int = R.layout.main_web_view_2

    override fun initView() {
        mProgressBar = mContentView?.findViewById(R.id.mProgressBar)
        mIcon = mContentView?.findViewById(R.id.sw_web_view_icon)
        mTitle = mContentView?.findViewById(R.id.sw_web_view_title)
        mWebView = mContentView?.findViewById(R.id.sw_web_view_frame)
        mWebViewSw = mContentView?.findViewById(R.id.sw_web_view_sw)

        // Colour 0 is fully transparent, and alpha 0 clears any background drawable, so whatever
        // lies behind the panel shows through the page.
        mWebView?.setBackgroundColor(0);
        mWebView?.background?.alpha = 0;


        setUi()


        Log.d(TAG, "initView: $url")
        // The web view loads whatever url holds at this moment; a later setWebUrl does not reload
        // it.
        mWebView?.withLoad(url)

        intArrayOf(
            R.id.sw_web_view_back, R.id.sw_web_view_sw
        ).forEach { mContentView?.findViewById<View>(it)?.setOnClickListener(this) }

        try {
            // Any exception from the polling start is printed and ignored, so initView still
            // finishes.
            onWebViewStyle()
        }catch (e :Exception){
            e.printStackTrace()
        }
    }

    private fun onWebViewStyle() {

        // When mWebView is null the else branch runs at once and the bar fades; otherwise the
        // check is posted again on the web view every 500 ms until the page finishes.
        if (null != mWebView && !mWebView!!.onPageFinished) {
            mWebView?.postDelayed({ onWebViewStyle() }, 500)
        } else {
            mProgressBar?.goneAlphaAnimation()
        }

    }

    private fun setUi() {
        mIcon?.setImageResource(AppUtils.getAppIconId())

        mTitle?.text = leftTitle
        mWebViewSw?.text = rightTitle

        // With an empty rightTitle the switch button is removed from the layout instead of showing
        // blank.
        if (rightTitle.isEmpty()) {
            mWebViewSw?.visibility = View.GONE
        } else {
            mWebViewSw?.visibility = View.VISIBLE
        }

    }

    override fun onClick(v: View?) {
        // A null view, or a view with no id, ends the click handling.
        when (v?.id ?: return) {
            R.id.sw_web_view_back -> removeFromParent()
            R.id.sw_web_view_sw -> {
                // The cast needs the holder to have been created with an Activity context. The
                // user data is cleared before the hosting activity finishes.
                val mActivity = mContext as Activity
                U16gwSDK.userEvent().userClear(mActivity)
                mActivity.finish()
            }
        }
    }


    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.height = FrameLayout.LayoutParams.MATCH_PARENT
        // For a 1080 px screen the half-width panel is (1080 * 0.5f).toInt() = 540 px wide.
        params.width = if (isHalfWidth) (ScreenUtils.getScreenWidth() * 0.5f).toInt() else
            FrameLayout.LayoutParams.MATCH_PARENT


        return params
    }


    override fun enterInAnim(mPreView: ViewHolderContentView?) {
        mContentView?.visibility = View.VISIBLE
        YoYo.with(Techniques.ZoomIn)
            .duration(500)
            .interpolate(AccelerateDecelerateInterpolator())
            .playOn(mContentView)

    }

    override fun removeFromParent() {
        super.removeFromParent()
        // The web view is destroyed after super has detached the panel.
        mWebView?.onDestroy()

    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mWebView?.onDestroy()

    }

}
