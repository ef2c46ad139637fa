/*
 * Runs one Alipay payment per doPay call on a new thread and hands the outcome to the callback on
 * the main thread as onSuccess, onDealing, onCancel or onError with one of the three codes.
 */
package com.example.qiwan_pay.alipay

import android.app.Activity
import android.os.Handler
import android.os.Looper

import com.alipay.sdk.app.PayTask

/**
 * 支付宝支付: PayTask runs off the main thread, and its resultStatus reaches the callback on the
 * main thread.
 */
class Alipay(
    private val mActivity: Activity,
    private val mOrderInfo: String,
    private val mCallback: AlipayResultCallBack?
) {

    interface AlipayResultCallBack {
        fun onSuccess()
        fun onDealing()
        fun onError(errorCode: Int)
        fun onCancel()
    }

    companion object {
        const val ERROR_RESULT = 1
        const val ERROR_PAY = 2
        const val ERROR_NETWORK = 3
    }

    fun doPay() {
        val mainHandler = Handler(Looper.getMainLooper())
        Thread {
            val result = PayTask(mActivity).payV2(mOrderInfo, true)
            mainHandler.post { onResult(result?.get("resultStatus")) }
        }.start()
    }

    private fun onResult(resultStatus: String?) {
        // With no callback the result is dropped.
        val callback = mCallback ?: return
        when (resultStatus) {
            // A missing or empty status gives ERROR_RESULT, 6002 gives ERROR_NETWORK, and any code
            // not listed gives ERROR_PAY.
            null, "" -> callback.onError(ERROR_RESULT)
            "9000" -> callback.onSuccess()
            "8000", "6004" -> callback.onDealing()
            "6001" -> callback.onCancel()
            "6002" -> callback.onError(ERROR_NETWORK)
            else -> callback.onError(ERROR_PAY)
        }
    }
}
