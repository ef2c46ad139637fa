/*
 * Holds app-wide game settings in one keyed map behind a lazily created singleton. Callers chain
 * the public with* setters, then call configure(). On its first successful call, configure() fills
 * the game id, key and encrypted base URL from AppInfo, decrypts the base URL and marks the map
 * ready. Getters read the map and fall back to AppInfo lookups, fixed defaults or a fresh
 * decryption, so most of them also work before configure(). The first-launch flag lives in
 * JPlayPreference rather than the map.
 */
package auth.u16gw.com.base.config

import android.content.Context
import android.util.ArrayMap
import android.util.Log
import android.webkit.URLUtil
import auth.u16gw.com.base.apply.ApiCrypter
import auth.u16gw.com.base.apply.AppInfo
import auth.u16gw.com.base.apply.GameConfigBean
import auth.u16gw.com.base.apply.GameConfigHolder
import auth.u16gw.com.base.apply.JPlayPreference
import auth.u16gw.com.base.apply.MD5Util
import auth.u16gw.com.base.apply.MenuButtonReadStatusWrapper
import auth.u16gw.com.base.bean.ApiEntity
import auth.u16gw.com.base.global.SevenWAppGlobals
import auth.u16gw.com.base.net_work.cookie.DiskPersistentCookieJar
import com.blankj.utilcode.util.AppUtils
import java.io.File
import java.util.Locale
import okhttp3.CookieJar
import okhttp3.Interceptor

class Configurator private constructor() {
    /**
     * Keys are ConfigKeys constants and values are untyped, so a value stored under the wrong type
     * fails only when a getter casts it.
     */
    private val mConfigs: ArrayMap<Any, Any?> = ArrayMap()

    private fun checkConfiguration() {
        // A missing flag counts as not ready.
        val isReady = mConfigs[ConfigKeys.CONFIG_READY] as Boolean? ?: false
        if (!isReady) {
            throw RuntimeException("Configuration is not ready,call configure")
        }
    }

    /**
     * These setters are private, so only onDefaultConfigure stores the id, key and URL entries.
     */
    private fun withGameId(gameId: String): Configurator {
        mConfigs[ConfigKeys.GameId] = gameId
        return this
    }

    private fun withGameKey(gameKey: String): Configurator {
        mConfigs[ConfigKeys.GameKey] = gameKey
        return this
    }

    fun withInitReFreshToken(mInitReFreshToken: Boolean): Configurator {
        mConfigs[ConfigKeys.InitReFreshToken] = mInitReFreshToken
        return this
    }

    fun withReFreshTokenOver(mReFreshTokenOver: Boolean): Configurator {
        mConfigs[ConfigKeys.ReFreshTokenOver] = mReFreshTokenOver
        return this
    }

    private fun withGameBaseUrlCrypt(gameBaseUrl: String): Configurator {
        mConfigs[ConfigKeys.GameBaseUrlCrypt] = gameBaseUrl
        return this
    }

    private fun withGameBaseUrl(mBaseUrl: String): Configurator {
        mConfigs[ConfigKeys.GameBaseUrl] = mBaseUrl
        return this
    }

    fun withGameApiUrl(mGameApiUrl: ApiEntity?): Configurator {
        mConfigs[ConfigKeys.GameApiUrl] = mGameApiUrl
        return this
    }

    fun withGameBackground(mGameBackground: GameConfigBean?): Configurator {
        // GameConfigHolder receives the same value as the map, null included.
        GameConfigHolder.getInstance().setConfig(mGameBackground)
        mConfigs[ConfigKeys.GameBackground] = mGameBackground
        return this
    }

    fun withGameMsgRead(mWrapper: MenuButtonReadStatusWrapper?): Configurator {
        mConfigs[ConfigKeys.GameMsgRead] = mWrapper
        return this
    }

    /**
     * This is one shared list: each withInterceptor or withInterceptors call appends to it, so
     * interceptors accumulate in call order and duplicates are kept.
     */
    private var apiInterceptors: ArrayList<Interceptor> = ArrayList()

    fun withInterceptor(interceptor: Interceptor): Configurator {
        apiInterceptors.add(interceptor)
        mConfigs[ConfigKeys.ApiInterceptor] = apiInterceptors
        return this
    }

    fun withInterceptors(vararg interceptors: Interceptor): Configurator {
        for (interceptor in interceptors) {
            apiInterceptors.add(interceptor)
        }
        mConfigs[ConfigKeys.ApiInterceptor] = apiInterceptors
        return this
    }

    fun configure() {
        // Once the map is ready, later calls skip the defaults, so id, key and base URL are never
        // recomputed.
        if (!isReady()) {
            onDefaultConfigure()
            mConfigs[ConfigKeys.CONFIG_READY] = true
        }
    }

    fun isReady(): Boolean {
        return mConfigs[ConfigKeys.CONFIG_READY] as Boolean? ?: false
    }

    private fun onDefaultConfigure() {
        // Id and key must be stored before the URL, because getBaseUrl reads them through
        // getGameId and getGameKey to build the decryption keys.
        withGameId(
            mConfigs[ConfigKeys.GameId]?.toString()
                ?: AppInfo.gameId(SevenWAppGlobals.context).toString()
        )
        withGameKey(
            mConfigs[ConfigKeys.GameKey]?.toString()
                ?: AppInfo.gameKey(SevenWAppGlobals.context).toString()
        )
        val mBaseUrlCrypt: String = mConfigs[ConfigKeys.GameBaseUrlCrypt]?.toString()
            ?: AppInfo.baseUrlCrypt(SevenWAppGlobals.context).toString()
        withGameBaseUrlCrypt(mBaseUrlCrypt)
        withGameBaseUrl(getBaseUrl(mBaseUrlCrypt))
    }

    // The base url is decrypted with keys derived from the reversed MD5 of game id and game key
    private fun getBaseUrl(urlCrypt: String): String {
        // Before configure() stores them, the id and key are read from the manifest.
        val gameId = getGameId()
        val gameIdMd5 = MD5Util.toMd5(gameId).reversed()
        val gameKey = getGameKey()
        // slice(12..27) keeps the 16 characters at indices 12 through 27 of the reversed digest,
        // so that string must be at least 28 characters long.
        val gameKeyMd5: String = MD5Util.toMd5(gameKey).reversed().slice(12..27)
        return ApiCrypter.decrypt(urlCrypt, gameIdMd5, gameKeyMd5)
    }


    @Suppress("UNCHECKED_CAST")
    private fun <T> getConfiguration(key: Any): T? {
        // A null entry returns null, so each caller's elvis default applies.
        return if (mConfigs[key] == null)
            null
        else
            mConfigs[key] as T?
    }

    fun getGameBackground(): GameConfigBean? {
        return getConfiguration(ConfigKeys.GameBackground)
    }

    fun getLocal(): Locale {
        // Nothing in this class stores GameLocal, so this returns Locale.getDefault() unless the
        // map is filled some other way.
        return getConfiguration(ConfigKeys.GameLocal) ?: Locale.getDefault()
    }

    fun getGameMsgRead(): MenuButtonReadStatusWrapper? {
        return getConfiguration(ConfigKeys.GameMsgRead)
    }

    fun getBaseUrl(): String {
        // When no decrypted URL is stored, each call decrypts the AppInfo value again without
        // caching it.
        return getConfiguration(ConfigKeys.GameBaseUrl) ?: onBaseUrl()
    }

    fun getInitReFreshToken(): Boolean {
        return getConfiguration(ConfigKeys.InitReFreshToken) ?: false
    }

    fun getReFreshTokenOver(): Boolean {
        return getConfiguration(ConfigKeys.ReFreshTokenOver) ?: false
    }

    private fun onBaseUrl(): String {
        val baseUrlCrypt = AppInfo.baseUrlCrypt(SevenWAppGlobals.context)
        Log.d("onBaseUrl", "onBaseUrl: $baseUrlCrypt")
        return getBaseUrl(baseUrlCrypt)
    }

    fun getGameApiUrl(): ApiEntity? {
        return getConfiguration(ConfigKeys.GameApiUrl)
    }

    fun urlWrapper(url: String?): String {
        val gameApiUrl = getGameApiUrl()
        // Absolute http or https URLs pass through unchanged. A relative path is appended to the
        // ApiEntity url by plain concatenation with no separator added, so prefix P and
        // "user/info" give P + "user/info". Without an ApiEntity, the input is returned as is.
        if (URLUtil.isHttpUrl(url) or URLUtil.isHttpsUrl(url)) {
            return url ?: ""
        } else {
            if (gameApiUrl != null) {
                return gameApiUrl.url + url
            }
        }
        return url.toString()
    }

    fun getInterceptors(): List<Interceptor> {
        // Returns the same list object the with* setters keep appending to; it is empty when no
        // interceptor was added.
        return getConfiguration(ConfigKeys.ApiInterceptor) ?: listOf()
    }

    fun getGameKey(): String {
        return getConfiguration(ConfigKeys.GameKey) ?: AppInfo.gameKey(SevenWAppGlobals.context)
    }

    fun getGameId(): String {
        return getConfiguration(ConfigKeys.GameId) ?: AppInfo.gameId(SevenWAppGlobals.context)
    }

    fun getBaseUrlCrypt(): String {
        return getConfiguration(ConfigKeys.GameBaseUrlCrypt) ?: AppInfo.baseUrlCrypt(
            SevenWAppGlobals.context
        )
    }

    fun getCheckBoxAppInstalled(context: Context): Boolean =
        AppUtils.isAppInstalled(AppInfo.boxPackageName(context))


    fun cookieJar(): CookieJar {
        // COOKIEJAR is never stored by this class, so every call builds a new
        // DiskPersistentCookieJar over the SevenW folder in the external cache dir.
        return getConfiguration(ConfigKeys.COOKIEJAR) ?: DiskPersistentCookieJar(
            File(
                SevenWAppGlobals.context.externalCacheDir,
                "SevenW"
            )
        )


    }

    companion object {
        /**
         * The JVM initializes Holder on its first access, so the instance is created lazily and
         * only once.
         */
        private object Holder {
            val INSTANCE: Configurator = Configurator()
        }

        @JvmStatic
        fun getInstance(): Configurator = Holder.INSTANCE
    }

    fun isFirstLaunched(): Boolean {
        // Kept in preferences rather than the map, so it outlives the process and ignores
        // configure(); true is passed as the default.
        return JPlayPreference.getInstance().getAppFlag("isFirstLaunched", true)
    }

    fun firstLaunched(isFirstLaunched: Boolean) {
        JPlayPreference.getInstance().setAppFlag("isFirstLaunched", isFirstLaunched)
    }
}
