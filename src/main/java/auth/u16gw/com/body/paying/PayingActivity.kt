/*
 * A payment screen, opened through entry with a PlayingParam, that loads the server config before
 * showing a payment panel. The app channel and the config's LD flag decide which panel view fills
 * the container. The activity serves as PayingContentProxy for that panel, which reads the params
 * through it, reports the outcome and opens the terms page or service center. The outcome goes to
 * the SDK pay listener, and onDestroy calls payingEnd however the screen is closed.
 */
package auth.u16gw.com.body.paying

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import auth.u16gw.com.R
import auth.u16gw.com.base.JPlayBaseActivity
import auth.u16gw.com.base.apply.AppChanelHelper
import auth.u16gw.com.base.apply.GameConfigBean
import auth.u16gw.com.base.apply.ToastView
import auth.u16gw.com.base.bean.play_param.PlayingParam
import auth.u16gw.com.base.config.ApiPath
import auth.u16gw.com.base.gadgets.abs_view_holder.ViewHolderPanelView
import auth.u16gw.com.base.gadgets.loading_layout.LoadingLayout
import auth.u16gw.com.base.net_work.RestClient
import auth.u16gw.com.base.net_work.bean.DataConvert
import auth.u16gw.com.base.net_work.callback.IError
import auth.u16gw.com.base.net_work.callback.IFailure
import auth.u16gw.com.base.net_work.callback.ISuccess
import auth.u16gw.com.base.paying.PayingContentProxy
import auth.u16gw.com.body.entry.PlateFromChanel
import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.com.body.h5.SevenGioChiWebViewActivity
import auth.u16gw.com.body.paying.view_holder.PayingViewHolder

import kotlin.jvm.JvmStatic

class PayingActivity: JPlayBaseActivity(), PayingContentProxy {

    /**
     * Filled from the intent in onCreate and handed to the panel through getPayingParams.
     */
    private var mParam: PlayingParam? = null

    private var mLoadings: LoadingLayout? = null

    private var mRootContainer: ViewHolderPanelView? = null

    companion object {

        @JvmStatic
        fun entry(mActivity: Activity, mParam: PlayingParam) {
            val mIntent = Intent(mActivity, PayingActivity::class.java)
            // The key must match the one read in onCreate; the param travels as a Serializable
            // extra.
            mIntent.putExtra("mParam", mParam)
            mActivity.startActivity(mIntent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_pay_activity_frame)
        mParam = intent.getSerializableExtra("mParam") as PlayingParam
        mLoadings = findViewById(R.id.mLoadings)
        mRootContainer = findViewById(R.id.mPayingContainer)
        requestConfig()
        // Tapping this zone closes the screen, which also triggers payingEnd in onDestroy.
        val mZone = findViewById<View>(R.id.mPayingZone)
        mZone.setOnClickListener {
            finish()
        }
    }

    private fun requestConfig() {
        // The retry handler reruns the whole request and registers itself again each time.
        mLoadings?.setMRetryListener {
            requestConfig()
        }
        mLoadings?.showLoading()
        RestClient.builder(DataConvert<GameConfigBean>(GameConfigBean::class.java))
            .url("/config")
            .success(object: ISuccess<GameConfigBean> {
                override fun onSuccess(response: GameConfigBean?) {
                    renderUI(response)
                }
            })
            .error(object:IError {
                override fun onError(code: Int, msg: String) {
                    mLoadings?.setErrorText(msg)
                    mLoadings?.showError()
                }
            })
            .failure(object : IFailure {
                // Unlike onError, no message is set here, so the error view keeps whatever text it
                // already had.
                override fun onFailure() {
                    mLoadings?.showError()
                }
            })
            .build()
            .post()
    }

    private fun renderUI(response: GameConfigBean?) {
        if(response == null) {
            mLoadings?.showError()
        } else {
            // Channel "h" is checked first, so it wins even when isOnLD is true; for example,
            // channel "h" with LD on still gets the "h" panel.
            if(AppChanelHelper.getAppChanel() == "h") {
                mLoadings?.showContent()
                // let returns the panel built for the container, and addToParent attaches it; if
                // the container is null, no panel is added, yet the content state is still shown.
                mRootContainer?.let { mRoot ->
                    PlateFromChanel.getInstance().onPayView(
                        "h",
                        mRoot
                    )
                }?.addToParent(this)
            } else if(response.isOnLD()) {
                mLoadings?.showContent()
                mRootContainer?.let { mRoot ->
                    PlateFromChanel.getInstance().onPayView(
                        "LD",
                        mRoot
                    )
                }?.addToParent(this)
            } else {
                // Used when the channel is not "h" and the config has LD off.
                mLoadings?.showContent()
                mRootContainer?.let { mRoot ->
                    PayingViewHolder(this, mRoot)
                }?.addToParent(this)
            }
        }
    }

    override fun onBackPressedSupport() {
        // While the container's last content view has an mPreView set, the back press is consumed
        // and the activity stays open.
        if (mRootContainer?.lastViewHolderContentView?.mPreView != null) {
            return
        }
        super.onBackPressedSupport()
    }

    /**
     * When the panel asks to remove all its content, the whole activity is closed.
     */
    override fun removeAllFromParent() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        U16gwSDK.onPaying().payingEnd()
    }

    override fun getPayingParams(): PlayingParam? {
        return mParam
    }

    /**
     * Toasts the message and sends success with the params as JSON, or an empty string if they are
     * null, or error otherwise; finishing then leads to payingEnd.
     */
    override fun onResult(notifyStatus: Boolean, msg: String) {
        ToastView.toastInfo(this, msg)
        if(notifyStatus) {
            val mParams = getPayingParams()
            U16gwSDK.onPaying().getIPayListener()?.success(mParams?.toJson() ?: "")
        } else {
            U16gwSDK.onPaying().getIPayListener()?.error()
        }
        finish()
    }

    /**
     * Opens the service terms in a web view with an empty second argument; this screen stays open
     * behind it.
     */
    override fun payDeals() {
        SevenGioChiWebViewActivity
            .entry(
                this,
                U16gwSDK.getContext().getString(R.string.str_service_terms),
                "",
                ApiPath.serviceUrl()
            )
    }

    /**
     * Unlike payDeals, this finishes the payment screen after opening the service center.
     */
    override fun toService() {

        U16gwSDK.userEvent().entryServerCenter(this)

        finish()
    }
}
