package auth.u16gw.com.body.tribute.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

/**
 * The store exchange page: the apply button's text and the user's applications, newest first.
 */
data class StoreExchangeBean(
    @SerializedName("applyText")
    val applyText: String? = null,
    @SerializedName("list")
    val list: List<StoreExchangeOrder>? = null)

/**
 * status: 0 verifying, 1 verified, 2 refused; statusText is the server's word for it.
 */
data class StoreExchangeOrder(
    @SerializedName("orderNum")
    val orderNum: String? = null,
    @SerializedName("date")
    val date: String? = null,
    @SerializedName("money")
    val money: String? = null,
    @SerializedName("toAccountMoney")
    val toAccountMoney: String? = null,
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("statusText")
    val statusText: String? = null)
