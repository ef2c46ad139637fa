/*
 * A Gson-mapped payment list item that adds a "des" text field to the base item. Its companion
 * holds string constants for pay display modes and payment channel keys.
 */
package auth.u16gw.com.neck.paying.model

import auth.u16gw.com.base.paying.PayBean

import com.google.gson.annotations.SerializedName

/**
 * des is non-null in Kotlin, but Gson can still leave it null when the key is missing.
 */
data class AndroidPayBeanListItem(
    @SerializedName("des")
    val des: String
) : PayBean.NorPayBeanListItem() {

    companion object{


        const val MODEL_PAY_WEB_VIEW = "webview"
        const val MODEL_PAY_BROWSER = "browser"
        const val MODEL_PAY_MINI_PROGRAM = "miniprogram"

        const val googlePaying = "gopay"

        const val APPS_FLYER_ORDER = "yxpay"
        const val HUAWEI_PAY = "huaweipay"
        const val customPay = "custom"

        const val MODEL_PAY_Z_F_Y_PAY = "zfypay"

        const val MODEL_PAY_HEE_PAY = "heepay"

        const val MODEL_PAY_A_LI_PAY = "alipay"

    }


}
