/*
 * Full-screen activity that shows a pay web page inside a PayWebViewViewHolder. createIntent packs
 * the URL, pay type, referer and half-width flag into extras. onCreate reads those extras back and
 * attaches the holder to the root panel. Back navigation, whether from the system back key or from
 * the holder's back button, goes through pageBack, which sets result code 55 before the activity
 * ends. When the holder is removed, removeAllFromParent finishes the activity.
 */
package com.example.qiwan_pay.webs

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup

import auth.u16gw.com.R
import auth.u16gw.com.base.JPlayBaseActivity
import auth.u16gw.com.base.gadgets.abs_view_holder.ContentViewProxy
import auth.u16gw.com.base.gadgets.abs_view_holder.ViewHolderPanelView

class PayWebViewActivity : JPlayBaseActivity(), ContentViewProxy, IPayWebViewActivity {

    companion object {
        @JvmStatic
        fun createIntent(
            mContext: Context,
            mReferer: String = "",
            mPayType: String = "",
            mUrl: String = "",
            isHalf: Boolean = false
        ): Intent {
            // These extra keys must match the ones onCreate reads, or the values arrive as their
            // defaults.
            return Intent(mContext, PayWebViewActivity::class.java).apply {
                putExtra("mReferer", mReferer)
                putExtra("mPayType", mPayType)
                putExtra("mUrl", mUrl)
                putExtra("isHalf", isHalf)
            }
        }

        @JvmStatic
        fun entry(
            mContext: Context,
            mReferer: String = "",
            mPayType: String = "",
            mUrl: String = "",
            isHalf: Boolean = false
        ) {
            // Starts the activity from the given context. All parameters except the context
            // default to empty strings or false.
            mContext.startActivity(createIntent(mContext, mReferer, mPayType, mUrl, isHalf))
        }
    }

    private var mRootContainer: ViewHolderPanelView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chanel_app_pay_webview_activity)
        mRootContainer = findViewById(R.id.mRootContainer)
        // If the layout has no mRootContainer, the activity shows an empty screen and no web view.
        if (mRootContainer != null) {
            // Missing extras become an empty string or false before they reach the holder.
            PayWebViewViewHolder(this, mRootContainer as ViewGroup)
                .setUrl(intent.getStringExtra("mUrl") ?: "")
                .setPayType(intent.getStringExtra("mPayType") ?: "")
                .isByHalf(intent.getBooleanExtra("isHalf", false))
                .setReferer(intent.getStringExtra("mReferer") ?: "")
                .addToParent(this)
        }
    }

    override fun onBackPressedSupport() {
        // When the last holder's content view has a non-null mPreView, the back press is
        // swallowed: no result is set and the activity stays open.
        if (mRootContainer?.lastViewHolderContentView?.mPreView != null) {
            return
        }
        // The result is set before super handles the back press, so it is already in place when
        // the activity finishes.
        pageBack()
        super.onBackPressedSupport()
    }

    override fun removeAllFromParent() {
        // Removing everything from this container ends the whole activity.
        finish()
    }

    override fun pageBack() {
        // The caller receives code 55 with PayWebViewBack set to true.
        setResult(55, Intent().apply {
            putExtra("PayWebViewBack", true)
        })
    }
}
