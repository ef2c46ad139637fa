/*
 * Defines one Gson-parsed pay-method entry. It extends PayBean.NorPayBeanListItem with a des field
 * read from the JSON key "des".
 */
package com.example.qiwan_pay.model

import auth.u16gw.com.base.paying.PayBean

import com.google.gson.annotations.SerializedName

data class AndroidPayBeanListItem(
    @SerializedName("des")
    val des: String
) : PayBean.NorPayBeanListItem() {

    /**
     * Fixed pay-type strings. Each one is a compile-time constant, so Kotlin inlines its value
     * wherever it is used.
     */
    companion object {
        const val APPS_FLYER_ORDER = "yxpay"
        const val customPay = "custom"
        const val googlePaying = "gopay"//gopay 谷歌支付
        const val HUAWEI_PAY = "huaweipay"//华为支付
        const val MODEL_PAY_A_LI_PAY = "alipay"//支付宝
        const val MODEL_PAY_BROWSER = "browser"//浏览器支付
        const val MODEL_PAY_HEE_PAY = "heepay"//汇付宝
        const val MODEL_PAY_MINI_PROGRAM = "miniprogram"//小程序支付
        const val MODEL_PAY_WEB_VIEW = "webview"//内置浏览器
        const val MODEL_PAY_Z_F_Y_PAY = "zfypay"

    }
}
