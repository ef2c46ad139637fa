/*
 * Runs one payment request, handed over as a JSON string in the "data" extra that createIntent
 * sets. parseData reads payType and the nested dataJson, then branches on dataJson's mode.
 * Depending on the mode, it launches a WeChat mini program, starts an Alipay payment or handles
 * other modes. The caller gets the outcome from onResult or onActivityResult, and any exception
 * while parsing is reported as a failed payment.
 */
package com.example.qiwan_pay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import auth.u16gw.com.R
import auth.u16gw.com.base.JPlayBaseActivity
import com.example.qiwan_pay.alipay.Alipay
import com.example.qiwan_pay.model.PaymentInfo
import com.example.qiwan_pay.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONException
import org.json.JSONObject

/**
 * 安卓直付支付
 */
class ByAndroidPayingActivity : JPlayBaseActivity() {

    /**
     * Set from payType in parseData and compared later in startHeePayServiceJar, so parseData must
     * run first.
     */
    private var mPayType: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = intent.getStringExtra("data")
        try {
            // Any parse error, including a missing extra, lands in the catch below and goes back
            // to the caller as a failed payment.
            parseData(data ?: "")
        } catch (pE: Exception) {
            pE.printStackTrace()
            onResult(false)
        }
    }


    @Throws(JSONException::class)
    private fun parseData(parameter: String) {
        val root = JSONObject(parameter)
        /**
         * 支付方式
         */
        mPayType = root.optString("payType")

        // dataJson holds JSON as a string, so it is parsed a second time. getString throws when
        // the key is absent, which onCreate turns into a failed result.
        val dataJson = JSONObject(root.getString("dataJson"))
        val mode = dataJson.optString("mode") ?: ""
        // An unknown mode finishes without setResult, so the caller gets Android's default
        // RESULT_CANCELED.
        when(mode){
            "miniprogram" -> {

                // The id is also stored in WXPayEntryActivity's static appId field before the mini
                // program is launched.
                val appId =dataJson.optString("appId")
                /**
                 * app_id
                 */
                WXPayEntryActivity.appId = appId
                val api = WXAPIFactory.createWXAPI(this, appId)

                // 将该app注册到微信
                api.registerApp(appId)
                val req = WXLaunchMiniProgram.Req()
                /**
                 * 跳转小程序原始id
                 */
                req.userName = dataJson.optString("userName")

                /**
                 * 拉起小程序页面的可带参路径，不填默认拉起小程序首页。对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
                 */
                req.path = dataJson.optString("path")

                req.miniprogramType = dataJson.optInt("miniprogramType")
                // Sending the launch request neither sets a result nor finishes this activity.
                api.sendReq(req)
            }
            "zfypay" -> {
                val signature = dataJson.optString("signature")
                val order = dataJson.optString("order")
                val info = JSONObject(dataJson.optString("info"))
                val appid = info.optString("appid")
                val clientIp = info.optString("clientIp")
                val subject = info.optString("subject")
                val amount = info.optInt("amount")
                val body = info.optString("body")
                val notifyUrl = info.optString("notifyUrl")
                val appinfo = info.optString("appinfo")
                val payChannelId = info.optString("payChannelId")
                val version = info.optString("version")
            }
            "heepay" -> {

                val paymentInfo = PaymentInfo()
                paymentInfo.setTokenID(dataJson.optString("tokenId"))
                paymentInfo.setAgentId(dataJson.optString("agentId"))
                paymentInfo.setBillNo(dataJson.optString("order"))
                startHeePayServiceJar(paymentInfo)
            }
            "alipay" -> {
                // orderInfo goes unchanged to the Alipay helper, which reports back through the
                // callback built in doAlipay.
                val orderInfo = dataJson.optString("orderInfo")
                doAlipay(orderInfo)
            }
            else -> {
                // 这里是没有的支付模式
                finish()
            }
        }
    }

    private fun startHeePayServiceJar(pPaymentInfo: PaymentInfo) {

        val tokenID = pPaymentInfo.getTokenID()
        val agentId = pPaymentInfo.getAgentId()
        val billNo = pPaymentInfo.getBillNo()
        if ("alipay" == mPayType) {
            return
        } else if ("weixin" == mPayType) {
            return
        }
        return
    }

    /**
     * Each final callback shows a toast and ends the activity through onResult. onDealing only
     * shows a toast and leaves the activity open.
     */
    private fun doAlipay(orderInfo: String) {
        val alipay = Alipay(this, orderInfo, object : Alipay.AlipayResultCallBack {
            override fun onSuccess() {
                // 显示支付成功
                Toast.makeText(this@ByAndroidPayingActivity, R.string.apps_str_pay_success_hint, Toast.LENGTH_SHORT).show()
                onResult(true)
            }

            override fun onDealing() {
                // 显示处理中
                Toast.makeText(this@ByAndroidPayingActivity, R.string.apps_str_pay_handling_hint, Toast.LENGTH_SHORT).show()
            }

            override fun onError(errorCode: Int) {
                // Each of the three known Alipay error codes gets its own hint, and any other code
                // gets the generic failure hint. Every case reports false, including a cancel.
                when (errorCode) {
                    Alipay.ERROR_RESULT -> Toast.makeText(this@ByAndroidPayingActivity, R.string.apps_str_pay_fail_result_parse_error_hint, Toast.LENGTH_SHORT).show()
                    Alipay.ERROR_NETWORK -> Toast.makeText(this@ByAndroidPayingActivity, R.string.apps_str_pay_fail_network_connect_error_hint, Toast.LENGTH_SHORT).show()
                    Alipay.ERROR_PAY -> Toast.makeText(this@ByAndroidPayingActivity, R.string.apps_str_pay_error_pay_code_fail_hint, Toast.LENGTH_SHORT).show()
                    else ->
                        // 显示支付失败
                        Toast.makeText(this@ByAndroidPayingActivity, R.string.apps_str_pay_error_hint, Toast.LENGTH_SHORT).show()
                }
                onResult(false)
            }

            override fun onCancel() {
                // 取消支付
                Toast.makeText(this@ByAndroidPayingActivity, R.string.apps_str_pay_cancel_hint, Toast.LENGTH_SHORT).show()
                onResult(false)
            }
        })
        alipay.doPay()
    }

    /**
     * The outcome travels in the boolean "PayWebViewResult" extra, not the result code, which is
     * RESULT_OK for both success and failure.
     */
    private fun onResult(result: Boolean) {
        val intent = Intent()
        intent.putExtra("PayWebViewResult", result)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * For any request code, the returning activity's data Intent is passed on to this activity's
     * caller under RESULT_OK, and this activity closes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    companion object {
        private const val TAG = "ByAndroidPayingActivity"
        @JvmStatic
        fun createIntent(context: Context, string: String): Intent {
            val intent = Intent(context, ByAndroidPayingActivity::class.java)
            intent.putExtra("data", string)
            return intent
        }
    }


}
