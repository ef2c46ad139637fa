package auth.u16gw.com.neck.paying.model

import auth.u16gw.com.base.paying.PayBean

import com.google.gson.annotations.SerializedName

/**
 * A Gson model holding payment items under "list" and an optional money string that defaults to
 * empty.
 */
data class PayBeanList(
    @SerializedName("list")
    val list: List<PayBean.NorPayBeanListItem>,

    @SerializedName("money")
    val money: String? = ""

)
