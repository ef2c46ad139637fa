/*
 * Holds the fixed list of sixteen countries the picker offers and turns a region code into a
 * country name in the SDK's locale.
 */
package auth.u16gw.com.body.util.country_code

import auth.u16gw.com.body.entry.U16gwSDK

import java.util.Locale

/**
 * A country of the phone-number picker: its ISO region (code) and dialling code (onCode).
 */
data class CountryCodingV2(val code: String, val onCode: String) {

    /**
     * Example: for code "JP" with an English SDK locale, this gives "Japan".
     */
    fun name(): String = Locale("", code).getDisplayCountry(U16gwSDK.locale())

    companion object {
        // US and CA share "+1", so onCode alone does not identify a country; lookups match on
        // code.
        private val LIST = listOf(
            "TW" to "+886", "HK" to "+852", "MO" to "+853", "CN" to "+86", "SG" to "+65",
            "MY" to "+60", "JP" to "+81", "KR" to "+82", "TH" to "+66", "VN" to "+84",
            "PH" to "+63", "ID" to "+62", "US" to "+1", "CA" to "+1", "GB" to "+44", "AU" to "+61"
        ).map { CountryCodingV2(it.first, it.second) }

        @JvmStatic
        fun list(): List<CountryCodingV2> = LIST
    }
}
