/*
 * Gson maps the JSON keys "list" and "money" onto a list of pay-method items and a nullable money
 * string.
 */
package com.example.qiwan_pay.model

import auth.u16gw.com.base.paying.PayBean

import com.google.gson.annotations.SerializedName

data class PayBeanList(
    @SerializedName("list")
    val list: List<PayBean.NorPayBeanListItem>,
    @SerializedName("money")
    val money: String? = ""
)
