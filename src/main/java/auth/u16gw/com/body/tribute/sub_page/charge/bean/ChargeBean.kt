/*
 * Gson wrapper that maps the JSON key "info" to a ChargeBeanFame.
 */
package auth.u16gw.com.body.tribute.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

data class ChargeBean(
    @SerializedName("info")
    val info: ChargeBeanFame)
