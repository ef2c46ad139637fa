/*
 * Describes a payment option: the base reports an empty pay type name, while NorPayBeanListItem,
 * filled by Gson through its serialized names, reports its own payType string.
 */
package auth.u16gw.com.base.paying

import com.google.gson.annotations.SerializedName

open class PayBean {

    open val payTypeName: String
        get() = ""

    open class NorPayBeanListItem(
        @SerializedName("payImg")
        val payImg: String = "",

        @SerializedName("payName")
        val payName: String = "",

        @SerializedName("payType")
        val payType: String = "",

        @SerializedName("payIsHalf")
        val payIsHalf: String = ""

    ) : PayBean() {

        override val payTypeName: String
            get() = payType
    }

    companion object {
        const val googlePaying = "gopay"
    }
}
