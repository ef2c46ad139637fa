package auth.u16gw.com.base.apply

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES/CBC/PKCS5 with Base64 text: the codec of request payloads, the base URL and the login token.
 * The key (32 characters, AES-256) and the 16-character IV come from the caller.
 */
object ApiCrypter {

    @JvmStatic
    fun encrypt(text: String, key: String, iv: String): String {
        val bytes = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    /**
     * Gives "" for null, empty or undecryptable text.
     */
    @JvmStatic
    fun decrypt(text: String?, key: String, iv: String): String {
        if (text.isNullOrEmpty()) return ""
        return try {
            String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(text, Base64.DEFAULT)), Charsets.UTF_8)
        } catch (e: Exception) {
            ""
        }
    }

    private fun cipher(mode: Int, key: String, iv: String): Cipher =
        Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
            init(mode, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"), IvParameterSpec(iv.toByteArray(Charsets.UTF_8)))
        }
}
