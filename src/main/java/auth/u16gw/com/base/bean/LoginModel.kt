/*
 * Channel login result: the channel tag, with an optional open id and optional error text.
 */
package auth.u16gw.com.base.bean

data class LoginModel(
	val chanelTag: String,
	val openId: String? = null,
	val error: String? = null
)
