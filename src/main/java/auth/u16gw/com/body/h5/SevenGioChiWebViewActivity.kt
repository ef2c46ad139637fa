/*
 * Hosts a JPlayWebViewViewHolder inside a whole activity. createIntent puts the titles, url and
 * half-width flag into extras and adds FLAG_ACTIVITY_NEW_TASK. entry starts that intent directly,
 * while entryForResult removes the flag and starts it for a result. onCreate reads the extras
 * back, gives them to the holder and attaches it to the root container. Tapping the outer frame,
 * or a removeAllFromParent call, finishes the activity.
 */
package auth.u16gw.com.body.h5

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import auth.u16gw.com.R
import auth.u16gw.com.base.JPlayBaseActivity
import auth.u16gw.com.base.gadgets.abs_view_holder.ContentViewProxy
import auth.u16gw.com.base.gadgets.abs_view_holder.ViewHolderPanelView
import auth.u16gw.com.body.h5.view_holder.JPlayWebViewViewHolder

/**
 * 全局 WebView
 */
class SevenGioChiWebViewActivity : JPlayBaseActivity(), ContentViewProxy {

    private var mWebView: JPlayWebViewViewHolder? = null
    private var mRootContainer: ViewHolderPanelView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_web_view_frame)

        mRootContainer = findViewById(R.id.mRootContainerFrame)
        if (null != mRootContainer) {
            // The holder is built only when the layout has the root container; otherwise every
            // later mWebView?. call is skipped.
            mWebView = JPlayWebViewViewHolder(this, mRootContainer!!)
        }

        mWebView?.apply {
            // A missing extra becomes an empty string, or false for isHalfWidth, so the holder
            // never receives null.
            url = intent.getStringExtra("url") ?: ""
            rightTitle = intent.getStringExtra("rightTitle") ?: ""
            leftTitle = intent.getStringExtra("leftTitle") ?: ""
            isHalfWidth = intent.getBooleanExtra("isHalfWidth", false)
            // The properties are set before addToParent so that they are already in place when the
            // holder is attached.
            addToParent(this@SevenGioChiWebViewActivity)
        }


        // A tap that reaches the outer frame closes the whole page.
        findViewById<View>(R.id.mFrame).setOnClickListener { finish() }

    }

    override fun onBackPressedSupport() {
        // While the last content view in the container still has a previous view, the press is
        // consumed here and super is not called.
        if (null != mRootContainer?.lastViewHolderContentView?.mPreView) return
        super.onBackPressedSupport()
    }


    override fun removeAllFromParent() {
        finish()
    }

    companion object {

        /**
         * 开启一个 Activity
         */
        @JvmStatic
        fun entryForResult(
            mActivity: Activity,
            leftTitle: String = "",
            rightTitle: String = "",
            isHalfWidth: Boolean = false,
            url: String = "", requestCode: Int
        ) {
            val mIntent = createIntent(
                mActivity,
                leftTitle,
                rightTitle,
                isHalfWidth,
                url
            ).apply {
                putExtra("isHalfWidth", isHalfWidth)
                // A result comes back only within the caller's task.
                removeFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            // The result goes to mActivity's onActivityResult with requestCode.
            mActivity.startActivityForResult(mIntent, requestCode)

        }


        /**
         * 创建 Activity 的 Intent
         */
        @JvmStatic
        fun createIntent(
            mContext: Context,
            leftTitle: String = "",
            rightTitle: String = "",
            isHalfWidth: Boolean = false,
            url: String = ""

        ): Intent = Intent(mContext, SevenGioChiWebViewActivity::class.java).apply {

            putExtra("leftTitle", leftTitle)
            putExtra("rightTitle", rightTitle)
            putExtra("url", url)
            putExtra("isHalfWidth", isHalfWidth)
            // NEW_TASK lets the intent be started from a non-Activity context such as an
            // application context; entryForResult takes it off again.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }


        @JvmStatic
        fun entry(
            mContext: Context,
            leftTitle: String = "",
            rightTitle: String = "",
            url: String = ""
        ) {
            // This path always passes false, so pages opened this way use full width.
            val mIntent = createIntent(
                mContext,
                leftTitle,
                rightTitle,
                false,
                url
            )


            // The NEW_TASK flag from createIntent stays set here, so mContext may be a
            // non-Activity context.
            mContext.startActivity(mIntent)
        }
    }


}
