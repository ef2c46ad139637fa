package auth.u16gw.com.body.util

import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.com.body.util.country_code.CountryCodingV2

import java.io.File
import java.util.Locale

object JPlayUtil {

    /**
     * The last crash's text, kept in the app's files until /error has taken it.
     */
    private fun crashFile() = File(U16gwSDK.getContext().filesDir, "clash.txt")

    @JvmStatic
    fun getCrashInfo(): String {
        val file = crashFile()
        return if (file.exists()) file.readText() else ""
    }

    @JvmStatic
    fun saveCrash(text: String) {
        crashFile().writeText(text)
    }

    /**
     * The device's region when the picker lists it, else the first of the list.
     */
    @JvmStatic
    fun createCurrentCountryCode(): CountryCodingV2 {
        val list = CountryCodingV2.list()
        return list.firstOrNull { it.code == Locale.getDefault().country } ?: list[0]
    }
}
