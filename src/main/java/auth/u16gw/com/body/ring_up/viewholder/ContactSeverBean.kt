/*
 * A Gson-mapped entry with an image, a name and a description.
 */
package auth.u16gw.com.body.ring_up.viewholder

import com.google.gson.annotations.SerializedName

data class ContactSeverBean(
    @SerializedName("images") val images:String,
    @SerializedName("name") val name:String,
    @SerializedName("description") val description:String
)
