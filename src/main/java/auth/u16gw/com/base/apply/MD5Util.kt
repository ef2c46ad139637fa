/*
 * Hashes the UTF-8 bytes of the text with MD5, each digest byte, even a negative one, giving two
 * hex digits.
 */
package auth.u16gw.com.base.apply

import java.security.MessageDigest

object MD5Util {

    /**
     * 32 lowercase hex characters.
     */
    @JvmStatic
    fun toMd5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
