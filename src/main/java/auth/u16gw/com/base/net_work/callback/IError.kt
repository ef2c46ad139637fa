/*
 * Receives an error code (HTTP status, envelope code or 3000) with its message.
 */
package auth.u16gw.com.base.net_work.callback

fun interface IError {
    fun onError(code: Int, msg: String)
}
