package auth.u16gw.com.base.apply.otherlogin

/**
 * A third-party sign-in's result for /loginthird: the channel (a Constants key), the account's
 * open id and its nickname.
 */
data class LoginData(val mType: String, val mOpenID: String, val mNickName: String = "")
