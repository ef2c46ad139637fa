/*
 * Reads the game's settings by key from the host application's manifest meta-data, each getter but
 * the version name passing one fixed key to meta. Nothing is cached, so every call asks the
 * package manager again.
 */
package auth.u16gw.com.base.apply

import android.app.Activity
import android.content.Context
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.MetaDataUtils

/**
 * The game's settings, from the host manifest's meta-data; a missing one is "".
 */
object AppInfo {

    @JvmStatic
    fun gameId(context: Context): String = meta(context, "gameId")

    @JvmStatic
    fun gameKey(context: Context): String = meta(context, "gameKey")

    /**
     * The server's base URL, encrypted (see Configurator.getBaseUrl).
     */
    @JvmStatic
    fun baseUrlCrypt(context: Context): String = meta(context, "baseUrl")

    @JvmStatic
    fun gameChanel(context: Context): String = meta(context, "gameChanel")

    @JvmStatic
    fun gameVersion(context: Context): String = meta(context, "gameVersion")

    @JvmStatic
    fun boxPackageName(context: Context): String = meta(context, "boxPackageName")

    /**
     * TikTok's OAuth token endpoint; "" means TikTok's own.
     */
    @JvmStatic
    fun tiktokTokenUrl(context: Context): String = meta(context, "tiktokTokenUrl")

    @JvmStatic
    fun getAppVersionName(activity: Activity): String = AppUtils.getAppVersionName(activity.packageName)

    /**
     * The meta-data bundle is null when the manifest declares none, and any value is turned into
     * text with toString, so a number declared in the manifest comes back as its digits.
     */
    private fun meta(context: Context, key: String): String =
        context.packageManager.getApplicationInfo(context.packageName, android.content.pm.PackageManager.GET_META_DATA)
            .metaData?.get(key)?.toString() ?: ""
}
