/*
 * Models the shared response envelope whose code, compared with the constant below, decides
 * success in both request callbacks.
 */
package auth.u16gw.com.base.net_work.bean

import auth.u16gw.com.R
import auth.u16gw.com.base.global.SevenWAppGlobals

import com.google.gson.annotations.SerializedName

data class CommonBean(
    @SerializedName("code")
    var code: Int,
    @SerializedName("extend")
    val extend: String,
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message") val message: String? =
        SevenWAppGlobals.getContext().getString(R.string.f_base_data_exception)
) {
    companion object {
        /**
         * Code value meaning success; CommonBean.success resolves to this constant, not to the
         * Boolean property.
         */
        const val success = 200
    }
}
