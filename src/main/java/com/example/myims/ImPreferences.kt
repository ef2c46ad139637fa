/*
 * Stores a per-user chat token in private shared preferences together with the time it was saved.
 * It hands the token back only while it is under seven days old.
 */
package com.example.myims

import android.content.Context
import android.content.SharedPreferences

class ImPreferences private constructor(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun saveUserChatToken(userID: String, token: String) {
        val editor = prefs.edit()
        editor.putString(userID, token)
        val currentTime = System.currentTimeMillis()
        editor.putLong("${userID}_last_update_time", currentTime)
        editor.apply()
    }

    fun getUserChatToken(userID: String): String {
        val token = prefs.getString(userID, "")
        val lastUpdateTime = prefs.getLong("${userID}_last_update_time", 0)
        val currentTime = System.currentTimeMillis()
        // Seven days is 604,800,000 ms. A token saved at time T is returned until T plus that.
        // After that, or when no time was saved and lastUpdateTime is 0, the result is empty.
        if (currentTime - lastUpdateTime > 7 * 24 * 60 * 60 * 1000) {
            return ""
        }
        return token ?: ""
    }

    companion object {
        private const val PREFS_NAME = "im_preferences"

        @Volatile
        private var instance: ImPreferences? = null

        fun getInstance(context: Context): ImPreferences {
            // Double-checked locking on the volatile field; only the application context is kept.
            return instance ?: synchronized(this) {
                instance ?: ImPreferences(context.applicationContext).also { instance = it }
            }
        }
    }
}
