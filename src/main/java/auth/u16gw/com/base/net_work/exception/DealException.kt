/*
 * Maps any exception to a ResultException: an HTTP error keeps its status code as text (404
 * becomes "404"), I/O errors get "network" and all others "unknown".
 */
package auth.u16gw.com.base.net_work.exception

import retrofit2.HttpException
import java.io.IOException

object DealException {

    @JvmStatic
    fun handlerException(e: Exception): ResultException = when (e) {
        is ResultException -> e
        is HttpException -> ResultException(e.code().toString(), e.message())
        is IOException -> ResultException("network", e.message)
        else -> ResultException("unknown", e.message)
    }
}
