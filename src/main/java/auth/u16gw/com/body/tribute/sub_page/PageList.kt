package auth.u16gw.com.body.tribute.sub_page

import com.google.gson.annotations.SerializedName

/**
 * The data of the centre's list endpoints: {"list": [...]}. An empty list is a normal answer.
 */
data class PageList<T>(
    @SerializedName("list")
    val list: List<T>? = null)
