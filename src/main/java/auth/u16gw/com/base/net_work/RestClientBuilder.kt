/*
 * Builds a RestClient through chained setters, each of which stores one option and returns the
 * builder; build() hands the stored values to the RestClient constructor. Parameters collected
 * with params() are not sent as given. paramsEncrypt() merges them with app, device, login and
 * role fields, signs the merged map, encrypts it as JSON and returns three fields under randomized
 * names. build() runs that step only when raw() or paramsJson() has not set a body, and webUrl()
 * runs it to form a query string. Each run draws a new rand, timestamp and set of key names, so
 * two runs give different maps.
 */
package auth.u16gw.com.base.net_work

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import auth.u16gw.com.base.apply.ApiCrypter
import auth.u16gw.com.base.apply.AppChanelHelper
import auth.u16gw.com.base.apply.AppInfo
import auth.u16gw.com.base.apply.DeviceUtil
import auth.u16gw.com.base.apply.MD5Util
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.base.config.Configurator
import auth.u16gw.com.base.global.SevenWAppGlobals
import auth.u16gw.com.base.net_work.bean.DataConvert
import auth.u16gw.com.base.net_work.callback.ICancel
import auth.u16gw.com.base.net_work.callback.IError
import auth.u16gw.com.base.net_work.callback.IFailure
import auth.u16gw.com.base.net_work.callback.IRequest
import auth.u16gw.com.base.net_work.callback.ISuccess
import auth.u16gw.com.base.net_work.callback.ISuccessJsonRaw
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.PhoneUtils
import com.google.gson.Gson
import java.io.File
import java.net.URLEncoder
import java.util.SortedMap
import java.util.TreeMap
import kotlin.random.Random
import okhttp3.RequestBody

/**
 * Holds the options for one request; T ties the converter passed in to the type the success
 * callback accepts.
 */
class RestClientBuilder<T>(private val mConvert: DataConvert<T>) {
    /**
     * Caller parameters. They are copied into the signed map after the fixed fields, so a caller
     * key such as uid or token replaces the built-in value.
     */
    private val PARAMS: HashMap<String, Any> = HashMap<String, Any>()
    private var mUrl: String? = null
    private var mBody: RequestBody? = null
    private var dataAuth = true
    private var mName: String? = null
    private var mFile: File? = null
    private var mFiles: MutableList<File> = ArrayList()
    private var mLoader: Context? = null
    private var mIRequest: IRequest? = null
    private var mICancel: ICancel? = null
    private var mISuccess: ISuccess<in T>? = null
    private var mSuccessJsonRaw: ISuccessJsonRaw? = null
    private var mIFailure: IFailure? = null
    private var mIError: IError? = null
    private var mDownloadDir: String? = null
    private var mExtension: String? = null
    /**
     * When false, paramsEncrypt returns the plain merged map instead of the signed, encrypted
     * fields.
     */
    private var isEncrypt = true
    private val gson: Gson = Gson()

    fun onEncrypt(isEncrypt: Boolean): RestClientBuilder<T> {
        this.isEncrypt = isEncrypt


        return this
    }

    fun url(url: String?): RestClientBuilder<T> {
        this.mUrl = url
        return this
    }

    fun url(url: Int): RestClientBuilder<T> {
        // Treats the Int as a string resource id and resolves it through the application-wide
        // context.
        this.mUrl = SevenWAppGlobals.getContext().getString(url)
        return this
    }

    fun params(params: Map<String, Any?>?): RestClientBuilder<T> {
        if (params != null) {
            for (entry in params.entries) {
                // Entries with null values are dropped, and a key given again overwrites its
                // earlier value.
                entry.value?.let { PARAMS.put(entry.key, it) }
            }
        }

        return this
    }

    fun params(key: String, value: Any): RestClientBuilder<T> {
        PARAMS.put(key, value)
        return this
    }

    fun file(file: File?): RestClientBuilder<T> {
        this.mFile = file
        return this
    }

    fun file(file: String?): RestClientBuilder<T> {
        this.mFile = if (null != file) File(file) else null
        return this
    }


    fun files(files: List<String>): RestClientBuilder<T> {
        // Each call replaces the list instead of appending to it, so only the last call's paths
        // are kept; an empty list leaves no files.
        if (mFiles.isNotEmpty()) {
            mFiles.clear()
        }
        if (files.isNotEmpty()) {
            files.forEach {
                val f = File(it)
                mFiles.add(f)
            }
        }
        return this
    }

    fun name(name: String?): RestClientBuilder<T> {
        this.mName = name
        return this
    }

    /**
     * 是否需要data
     *
     * @param dataAuth 默认传true, 不需要传false
     */
    fun dataAuth(dataAuth: Boolean): RestClientBuilder<T> {
        this.dataAuth = dataAuth
        return this
    }

    fun dir(dir: String?): RestClientBuilder<T> {
        this.mDownloadDir = dir
        return this
    }

    fun extension(extension: String?): RestClientBuilder<T> {
        this.mExtension = extension
        return this
    }

    private fun paramsEncrypt(): HashMap<String?, Any?> {
        // rand is 0 to 9. It is sent as a field and also picks the key order used to build the
        // signature string.
        val rand: Int = (Math.random() * 10).toInt()
        // 排序方向由 rand 的奇偶决定
        val map: SortedMap<String?, String?> =
            TreeMap<String?, String?>(Comparator { a: String?, b: String? ->
                val first = a ?: ""
                val second = b ?: ""

                // An even rand sorts keys ascending and an odd rand sorts them descending; for
                // example, rand 3 puts time before aps.
                when (rand % 2) {
                    0 -> {
                        return@Comparator first.compareTo(second)
                    }

                    else -> return@Comparator second.compareTo(first)
                }
            })


        if ((UserInfo.isLoginOut())) { //如果已退出登录，按游客身份附加 idfaOnly 和 is_tourist
            map.put("idfaOnly", DeviceUtil.getUUID(SevenWAppGlobals.getContext()))
            map.put("is_tourist", "1")
        }

        map.put("app_version_name", AppUtils.getAppVersionName())
        map.put("app_version_code", AppUtils.getAppVersionCode().toString())

        map.put("rand", rand.toString())
        map.put("aps", AppChanelHelper.getAppChanel())
        map.put("device", DeviceUtil.getUUID(SevenWAppGlobals.getContext()))

        map.put("idfa", DeviceUtils.getUniqueDeviceId())
        // For these two paths onlyident goes into PARAMS, so it reaches the map through the copy
        // loop below and stays in PARAMS for later calls on this builder.
        if (("/auth" == mUrl || "/authorize" == mUrl)) {
            PARAMS.put("onlyident", DeviceUtils.getUniqueDeviceId())
        }

        map.put("game", Configurator.getInstance().getGameId())
        map.put("isPhone", if (PhoneUtils.isPhone()) "1" else "0")

        map.put("imei", DeviceUtil.getUUID(SevenWAppGlobals.getContext()))
        map.put("phoneModel", if (TextUtils.isEmpty(Build.BRAND)) "" else Build.BRAND)
        map.put("model", if (TextUtils.isEmpty(Build.MODEL)) "" else Build.MODEL)
        map.put("androidVersion", Build.VERSION.SDK_INT.toString())
        map.put("sdkVersion", AppInfo.gameVersion(SevenWAppGlobals.getContext()))
        map.put("key", Configurator.getInstance().getGameKey())

        //私有参数
        map.put("action", if (mUrl == null) "" else mUrl!!)
        // encrypt is always 1 here, even when isEncrypt is false.
        map.put("encrypt", "1")
        map.put("uid", UserInfo.getUserid())


        map.put("token", UserInfo.getToken())

        // Runs after the fixed fields, so caller values win over them; the role loop below then
        // wins over caller values.
        for (entry in PARAMS.entries) {
            map.put(entry.key, entry.value.toString())
        }

        //传递角色参数进去，所有的接口都要进行添加参数
        for (entry in UserInfo.getUserInfoHolder().getRoleInfoParam().entries) {
            map.put(entry.key, entry.value.toString())
        }


        // Set last, so no caller or role value can replace it; the value is seconds since the
        // epoch.
        map.put("time", (System.currentTimeMillis() / 1000).toString())

        val builder: StringBuilder = StringBuilder()
        // Only the values are concatenated, in the comparator's order, so the same fields give
        // different signature input for odd and even rand.
        for (s in map.values) {
            builder.append(s)
        }
        var signInfoSign: String = builder.toString()
        // Base64 with line breaks removed; this string is MD5-hashed below to form the s field.
        signInfoSign = Base64.encodeToString(signInfoSign.toByteArray(Charsets.UTF_8), Base64.DEFAULT).replace("\n", "")

        // action, key and game count toward the signature but are left out of the JSON; the game
        // id travels in the g field instead.
        map.remove("action")
        map.remove("key")
        map.remove("game")

        val json: String = gson.toJson(map)
        var payload: String? = ""
        try {
            // The IV is characters 8 to 23 of the game id's MD5, 16 characters long, and the key
            // is the game key's MD5. If the digest is 24 characters or shorter, or encryption
            // throws, payload stays empty.
            val md5 = MD5Util.toMd5(Configurator.getInstance().getGameId())
            if (md5.length>24) {
                val iv = md5.substring(8, 24)
                val keyMd5 = MD5Util.toMd5(Configurator.getInstance().getGameKey())

                payload = ApiCrypter.encrypt(
                    json,
                    keyMd5,
                    iv
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("paramsEncrypt", "Exception " + e.message)
        }


        // Each of the three fields gets a fresh random name from generateKey, so the names change
        // on every call.
        val sortedParams: SortedMap<String?, Any?> = TreeMap<String?, Any?>()
        sortedParams.putAll(
            listOf(
                generateKey("g") to (Configurator.getInstance().getGameId()),
                generateKey("s") to MD5Util.toMd5(signInfoSign),
                generateKey("d") to (payload ?: ""),
            )

        )

        // fields is a HashMap, so the key order the caller sees is not fixed.
        val fields = HashMap<String?, Any?>()


        fields.putAll(sortedParams)
        // Unencrypted mode sends the g field plus every remaining map entry in plain form, and the
        // signature is not sent.
        if (!isEncrypt) {
            fields.clear()
            fields.putAll(listOf(
                generateKey("g") to (Configurator.getInstance().getGameId()),
            ))
            fields.putAll(map)
        }


        return fields
    }

    // 生成参数名：gameId + 随机字母串（其中随机一位替换为 tag）+ 该位下标
    private fun generateKey(tag: String): String {
        val builder = StringBuilder(Configurator.getInstance().getGameId())
        // The letter count is 2 to 8 inclusive; shuffled() then subList draws that many distinct
        // characters from the 62.
        val length = (2..8).random(Random.Default)
        val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".map { it.toString() }
        val letters = chars.shuffled().subList(0, length).joinToString("")
        val tagIndex = (0 until length).random(Random.Default)
        // Reversing, replacing and reversing back puts the tag at position length - 1 - tagIndex.
        // For example, game id 42, letters xYz, tag g and tagIndex 0 give [z,Y,x], then [g,Y,x],
        // then 42xYg0.
        val list = letters.reversed().map { it.toString() }.toMutableList()
        list[tagIndex] = tag
        builder.append(list.joinToString("").reversed()).append(tagIndex)
        return builder.toString()
    }

    fun paramsJson(): RestClientBuilder<T> {
        // Sends the encrypted fields as a JSON body; because mBody is then set, build() passes an
        // empty params map.
        this.mBody = RequestBody.create(MediaTypeParse.getParse(), gson.toJson(paramsEncrypt()))
        return this
    }

    fun webUrl(): String {
        val result = StringBuilder()
        // Runs its own paramsEncrypt, so rand, time and key names differ from those used by
        // build().
        val params = paramsEncrypt()
        var i = 0
        for (x in params.entries) {
            result.append(x.key).append("=")
                .append(toURLEncoded(x.value.toString()))
            // An & goes between pairs only, never after the last one.
            if (i < (params.size) - 1) {
                result.append("&")
            }
            i++
        }
        return Configurator.getInstance().urlWrapper(
            if (mUrl == null) "" else mUrl!!
        ) + "?" + result.toString()
    }

    private fun toURLEncoded(params: String?): String {
        try {
            // A null or empty value encodes to an empty string after a debug log; an encoding
            // exception also yields an empty string.
            if (params == null || params.length == 0) {
                Log.d("LUO", "toURLEncoded error:" + params)
                return ""
            }
            return URLEncoder.encode(String(params.toByteArray(charset = Charsets.UTF_8)), "UTF-8")
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    fun raw(raw: String?): RestClientBuilder<T> {
        // A null raw body becomes an empty body; setting it makes build() skip paramsEncrypt.
        this.mBody = RequestBody.create(MediaTypeParse.getParse(), raw ?: "")
        return this
    }

    fun onRequest(iRequest: IRequest?): RestClientBuilder<T> {
        this.mIRequest = iRequest
        return this
    }

    fun cancel(iCancel: ICancel?): RestClientBuilder<T> {
        this.mICancel = iCancel
        return this
    }

    /**
     * in T lets a callback written for a supertype of T be used.
     */
    fun success(iSuccess: ISuccess<in T>?): RestClientBuilder<T> {
        this.mISuccess = iSuccess
        return this
    }

    fun successJsonRaw(iSuccess: ISuccessJsonRaw): RestClientBuilder<T> {
        this.mSuccessJsonRaw = iSuccess
        return this
    }

    fun failure(iFailure: IFailure?): RestClientBuilder<T> {
        this.mIFailure = iFailure
        return this
    }

    fun error(iError: IError?): RestClientBuilder<T> {
        this.mIError = iError
        return this
    }

    fun loader(context: Context): RestClientBuilder<T> {
        this.mLoader = context
        return this
    }

    fun build(): RestClient<T> {

        return RestClient<T>(
            onUrl(),
            if ((mBody == null)) paramsEncrypt() else HashMap<String?, Any?>(),
            mDownloadDir,
            mExtension,
            mName,
            mIRequest,
            mISuccess,
            mICancel,
            mSuccessJsonRaw,
            mIFailure,
            mIError,
            mBody,
            mConvert,
            dataAuth,
            mFile,
            mLoader,
            mFiles
        )
    }

    fun onUrl(): String? {
        // Applies the same urlWrapper that webUrl uses to the stored path, and a null mUrl is
        // passed through as is.
        return Configurator.getInstance().urlWrapper(mUrl)
    }

    companion object {
        private const val TAG = "RestClientBuilder"
    }
}
