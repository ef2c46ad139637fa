package auth.u16gw.com.body.tribute.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

/**
 * One account type the charge form offers; id is what the apply request sends.
 */
data class ChargeBeanFameAccountType(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("name")
    val name: String? = null)
