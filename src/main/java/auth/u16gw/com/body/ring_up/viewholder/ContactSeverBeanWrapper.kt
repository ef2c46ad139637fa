/*
 * Gson-mapped wrapper holding text content plus an optional list of entries.
 */
package auth.u16gw.com.body.ring_up.viewholder

import com.google.gson.annotations.SerializedName

data class ContactSeverBeanWrapper(
    @SerializedName("content") var content:String = "",
    @SerializedName("list") var list:List<ContactSeverBean>? = null
)
