/*
 * Collects a URL, parameters, files and a raw body through chained setters, then build() hands
 * them with the converter to an OnFlowClient. When no raw body is set, build() swaps the plain
 * parameters for the output of paramsEncrypt. paramsEncrypt merges fixed device and app fields
 * with the caller's params and role info into a sorted map. It hashes their Base64 concatenation
 * and encrypts them as JSON. onQuery and paramsJsonRaw read params at the moment they are called,
 * so params must be added before them.
 */
package auth.u16gw.com.base.net_work.onFlow

import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.util.Log

import auth.u16gw.com.base.apply.ApiCrypter
import auth.u16gw.com.base.apply.AppInfo
import auth.u16gw.com.base.apply.DeviceUtil
import auth.u16gw.com.base.apply.MD5Util
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.base.config.Configurator
import auth.u16gw.com.base.global.SevenWAppGlobals
import auth.u16gw.com.base.net_work.MediaTypeParse
import auth.u16gw.com.base.net_work.bean.DataConvert

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PhoneUtils
import com.google.gson.Gson

import java.io.File
import java.net.URI
import java.util.ArrayList
import java.util.TreeMap

import okhttp3.RequestBody

class OnFlowClientBuilder<T>(private val mConvert: DataConvert<T>) {

    /**
     * Caller parameters; read by onQuery and paramsJsonRaw and copied into the encrypted map by
     * paramsEncrypt.
     */
    private val params = HashMap<String, Any>()
    private var mUrl: String? = null
    private var mFile: File? = null
    private var isAuthor = true
    private var isHtmRes = false
    private val mFiles: MutableList<File> = ArrayList()
    /**
     * When set, build() sends this body and skips paramsEncrypt.
     */
    private var mBody: RequestBody? = null

    fun url(url: String?): OnFlowClientBuilder<T> {
        mUrl = url
        return this
    }

    fun url(url: Int): OnFlowClientBuilder<T> {
        mUrl = SevenWAppGlobals.getContext().getString(url)
        return this
    }

    fun isHtmRes(isHtmRes: Boolean): OnFlowClientBuilder<T> {
        isHtmRes.also { this.isHtmRes = it }
        return this
    }

    fun isAuthor(isAuthor: Boolean): OnFlowClientBuilder<T> {
        isAuthor.also { this.isAuthor = it }
        return this
    }

    fun params(params: Map<String, Any>?): OnFlowClientBuilder<T> {
        // A null map throws NullPointerException; keys already present are replaced.
        this.params.putAll(params!!)
        return this
    }

    fun params(key: String, value: Any): OnFlowClientBuilder<T> {
        params[key] = value
        return this
    }


    /**
     * Appends params to mUrl as ?k=v&k2=v2 in HashMap iteration order, without URL encoding. The
     * params are kept, so build() still sends them too. With no params the URL only gains a
     * trailing ?.
     */
    fun onQuery(): OnFlowClientBuilder<T> {
        var query = "?"
        for ((key, value) in params) {
            var line = key + "=" + value + "&"
            query += line
        }
        var onQuery = query
        if (onQuery.indexOf("&") >= 0) {
            onQuery = onQuery.substring(0, onQuery.lastIndexOf("&"))
        }
        mUrl = mUrl + onQuery
        return this
    }

    fun file(file: File): OnFlowClientBuilder<T> {
        mFile = file
        return this
    }

    fun file(file: String): OnFlowClientBuilder<T> {
        mFile = File(file)
        return this
    }

    fun files(file: String): OnFlowClientBuilder<T> {
        mFiles.add(File(file))
        return this
    }

    fun file(file: Uri): OnFlowClientBuilder<T> {
        // URI and File(URI) need an absolute file: URI; other schemes such as content: throw
        // IllegalArgumentException.
        mFile = File(URI(file.toString()))
        return this
    }


    /**
     * Serialises params as the JSON body and then clears them, so later params are not in this
     * body. Since mBody is now set, build() passes an empty parameter map.
     */
    fun paramsJsonRaw(): OnFlowClientBuilder<T> {
        val gson = Gson()
        mBody = RequestBody.create(
            MediaTypeParse.getParse(), gson
                .toJson(params)
        )
        LogUtils.dTag("paramsJsonRaw", "paramsJson " + gson.toJson(params))
        params.clear()
        return this
    }

    fun raw(raw: String?): OnFlowClientBuilder<T> {
        // A null string gives an empty body rather than no body.
        mBody = RequestBody.create(
            MediaTypeParse.getParse(), raw ?: ""
        )
        return this
    }


    fun build(): OnFlowClient<T> {
        return OnFlowClient(
            mUrl,
            if (mBody == null) paramsEncrypt() else HashMap(),
            isHtmRes,
            isAuthor,
            mBody,
            mFile,
            mFiles,
            mConvert
        )
    }



    private fun paramsEncrypt(): HashMap<String, Any> {
        // Value from 0 to 9; its parity picks the sort order below, and it is also sent as rand.
        val randChar = (Math.random() * 10).toInt()
        // 按随机数奇偶决定参数按键升序或降序排列
        val comparator = Comparator<String?> { t1, t2 ->
            val t1Safe = t1 ?: ""
            val t2Safe = t2 ?: ""
            if (randChar % 2 == 0) {
                t1Safe.compareTo(t2Safe)
            } else {
                t2Safe.compareTo(t1Safe)
            }
        }
        // The TreeMap order decides the order in which values are concatenated for the hash below.
        val map: MutableMap<String, String> = TreeMap(comparator)
        //未登录时以游客身份请求
        if (UserInfo.isLoginOut()) {
            map["idfaOnly"] = DeviceUtil.getUUID(SevenWAppGlobals.getContext())
            map["is_tourist"] = "1"
        }
        map["app_version_name"] = AppUtils.getAppVersionName()
        map["app_version_code"] = AppUtils.getAppVersionCode().toString()
        map["rand"] = randChar.toString()
        map["aps"] = AppInfo.gameChanel(SevenWAppGlobals.getContext())
        map["device"] = DeviceUtil.getUUID(SevenWAppGlobals.getContext())
        map["idfa"] = DeviceUtils.getUniqueDeviceId()
        if ("/auth" == mUrl || "/authorize" == mUrl) {
            // Only for these exact URLs; it is written to params and reaches map through the merge
            // below.
            params["onlyident"] = DeviceUtils.getUniqueDeviceId()
        }
        map["game"] = Configurator.getInstance().getGameId()
        map["isPhone"] = if (PhoneUtils.isPhone()) "1" else "0"
        map["imei"] = DeviceUtil.getUUID(SevenWAppGlobals.getContext())
        map["phoneModel"] = if (TextUtils.isEmpty(Build.BRAND)) "" else Build.BRAND
        map["model"] = if (TextUtils.isEmpty(Build.MODEL)) "" else Build.MODEL
        map["androidVersion"] = Build.VERSION.SDK_INT.toString()
        map["sdkVersion"] = AppInfo.gameVersion(SevenWAppGlobals.getContext())
        map["key"] = Configurator.getInstance().getGameKey()
        map["action"] = mUrl.orEmpty()
        map["encrypt"] = "1"
        map["uid"] = UserInfo.getUserid()
        map["token"] = UserInfo.getToken()

        // Caller params are merged after the fixed fields and override them on equal keys. Role
        // info is merged afterwards and wins over both.
        params.forEach {
            map[it.key] = it.value.toString()
        }

        //获取角色信息
        UserInfo.getUserInfoHolder().getRoleInfoParam().forEach {
            map[it.key] = it.value.toString()
        }
        val time = System.currentTimeMillis()
        map["time"] = (time / 1000).toString()
        val value = StringBuilder()
        // Values are concatenated in key order, including action, key and game, which are removed
        // from the JSON afterwards.
        map.values.forEach {
            value.append(it)
        }

        // Flag 0 is Base64.DEFAULT, which inserts line breaks; they are stripped before the MD5.
        val base64: String = Base64.encodeToString(value.toString().toByteArray(), 0)
        val s = base64.replace("\n", "")
        map.remove("action")
        map.remove("key")
        map.remove("game")
        val json = Gson().toJson(map)

        var encrypted = ""
        try {
            val masterKey = MD5Util.toMd5(Configurator.getInstance().getGameId())
            // An MD5 hex string has 32 characters, so substring(8, 24) gives the 16 middle
            // characters. If the check fails or encryption throws, encrypted stays empty and only
            // the g and s entries carry data.
            if (masterKey.length > 24) {
                val gameKeyMd5 = MD5Util.toMd5(Configurator.getInstance().getGameKey())
                val token = masterKey.substring(8, 24)
                encrypted = ApiCrypter.encrypt(
                    json,
                    gameKeyMd5,
                    token
                )
            }
        }catch (e:Exception){
            e.printStackTrace()
            Log.d("paramsEncrypt", "Exception "+e.message)
        }
        // The three entry names come from generateKey, so they differ on every call.
        return HashMap<String, Any>().also {
            it.putAll(
                mapOf(
                    generateKey("g") to Configurator.getInstance().getGameId(),
                    generateKey("s") to MD5Util.toMd5(s),
                    generateKey("d") to encrypted
                )
            )
            Log.d("paramsEncrypt", "res "+ it)
        }


    }

    // 生成混淆的参数名：gameId + 随机字符串(其中一位替换为 tag) + 替换位置
    private fun generateKey(tag: String): String {
        // Takes 2 to 8 distinct characters, replaces one with tag and appends that position
        // counted from the end. Example: with chars aBc and randomIndex 0, the reversed cBa
        // becomes gBa and is reversed back to aBg, giving gameId + aBg + 0.
        val randomLength = (2..8).random()
        val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
            .map { it.toString() }
            .shuffled()
            .subList(0, randomLength)
            .joinToString("")

        val randomIndex = (0 until randomLength).random()
        val modifiedChars = chars.reversed().map { it.toString() }.toMutableList()
        modifiedChars[randomIndex] = tag

        return buildString {
            append(auth.u16gw.com.base.config.Configurator.getInstance().getGameId())
            append(modifiedChars.joinToString("").reversed())
            append(randomIndex)
        }
    }


}
