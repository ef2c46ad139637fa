/*
 * Wraps one private preferences file, reached through a single shared instance that takes its
 * context from SevenWAppGlobals. Writes use apply, so they reach disk in the background while
 * later reads in the process already see the new value.
 */
package auth.u16gw.com.base.apply

import android.content.Context
import android.content.SharedPreferences
import auth.u16gw.com.base.global.SevenWAppGlobals

/**
 * The SDK's SharedPreferences: text profiles and boolean flags.
 */
class JPlayPreference private constructor() {
    private val preferences: SharedPreferences =
        SevenWAppGlobals.getContext().getSharedPreferences("JPlayPreference", Context.MODE_PRIVATE)

    fun addCustomAppProfile(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    /**
     * A key never stored gives "".
     */
    fun getCustomAppProfile(key: String): String = preferences.getString(key, "") ?: ""

    fun setAppFlag(key: String, flag: Boolean) {
        preferences.edit().putBoolean(key, flag).apply()
    }

    /**
     * The default is returned only while the key has never been set.
     */
    fun getAppFlag(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)

    companion object {
        // Built on the first getInstance call; Kotlin's lazy guards that first build across
        // threads.
        private val INSTANCE by lazy { JPlayPreference() }

        @JvmStatic
        fun getInstance(): JPlayPreference = INSTANCE
    }
}
