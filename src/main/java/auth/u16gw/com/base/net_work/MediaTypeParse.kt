/*
 * Turns media type strings into OkHttp MediaType values; toMediaType throws on a malformed string.
 */
package auth.u16gw.com.base.net_work

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType

object MediaTypeParse {

    /**
     * JSON, the type of raw bodies.
     */
    @JvmStatic
    fun getParse(): MediaType = getParse("application/json; charset=utf-8")

    @JvmStatic
    fun getParse(type: String): MediaType = type.toMediaType()
}
