package auth.u16gw.com.body.tribute.sub_page.profile

import com.google.gson.annotations.SerializedName

/**
 * /userMainCenter data: the header (nick, account, avatar, unread system messages) and the rows.
 */
data class UserProfileBean(
    @SerializedName("nick")
    val nick: String? = null,
    @SerializedName("account")
    val account: String? = null,
    @SerializedName("avatar")
    val avatar: String? = null,
    @SerializedName("unread")
    val unread: Int = 0,
    @SerializedName("list")
    val list: List<UserProfileFun>? = null)
