package auth.u16gw.com.base.net_work.exception

/**
 * A failed request: the server's code (or a reason) and its message.
 */
class ResultException(val code: String, message: String?) : Exception(message)
