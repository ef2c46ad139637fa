package com.example.qiwan_pay.wxapi

import android.content.Intent
import android.os.Bundle

import auth.u16gw.com.base.JPlayBaseActivity

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat's answer screen (the manifest names it <applicationId>.wxapi.WXPayEntryActivity): it
 * hands WeChat's intent to the api registered with appId and closes once WeChat answers.
 */
class WXPayEntryActivity : JPlayBaseActivity(), IWXAPIEventHandler {

    companion object {
        /**
         * 微信 app_id, set before WeChat is called.
         */
        var appId: String = ""
    }

    private var mApi: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mApi = WXAPIFactory.createWXAPI(this, appId)
        if (mApi?.handleIntent(intent, this) != true) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        mApi?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        finish()
    }
}
