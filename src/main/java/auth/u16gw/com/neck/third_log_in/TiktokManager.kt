/*
 * Runs a TikTok login in two steps. logIn stores the caller's callback and, if no AuthApi is held
 * yet, starts an authorize request through the TikTok app. accessTokens later trades the returned
 * authorization code for tokens with an OkHttp form POST. Both steps send the same PKCE code
 * verifier, made once when the companion is initialized, so a token exchange pairs only with an
 * authorize request from the same process. Token results reach the caller on the main thread
 * through TiktokAccessTokensCallBack, and the held AuthApi blocks new authorize requests until
 * clear runs.
 */
package auth.u16gw.com.neck.third_log_in

import android.app.Activity
import android.content.Context

import androidx.arch.core.executor.ArchTaskExecutor

import auth.u16gw.com.R
import auth.u16gw.com.base.apply.AppInfo
import auth.u16gw.com.base.apply.otherlogin.LoginData
import auth.u16gw.com.base.global.SevenWAppGlobals

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.google.gson.JsonParser
import com.tiktok.open.sdk.auth.AuthApi
import com.tiktok.open.sdk.auth.AuthRequest
import com.tiktok.open.sdk.auth.utils.PKCEUtils

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Singleton holding at most one AuthApi and one login callback at a time; logIn, clear and
 * resetCallBack all act on this shared state.
 */
class TiktokManager private constructor() {

    companion object {

        private const val TAG = "TiktokManager"
        private const val URL_ACCESS_TOKEN = "https://open.tiktokapis.com/v2/oauth/token/"
        private const val grant_type = "authorization_code"

        private const val url_revoke = "https://open-api.tiktok.com/oauth/revoke/"

        /**
         * Set on the first read of instance and returned unchanged on every later read.
         */
        private var mTiktokManager: TiktokManager? = null

        /*** PKCE code verifier shared by the authorize and token requests. */
        private val KEY_CODE_VERIFIER = PKCEUtils.generateCodeVerifier()

        val instance: TiktokManager
            get() {
                mTiktokManager?.let {
                    return it
                }
                val manager = TiktokManager()
                mTiktokManager = manager
                return manager
            }
    }

    /**
     * Non-null from the first onAuthorize until clear; while set, onAuthorize returns without
     * sending a request.
     */
    private var mAuthApi: AuthApi? = null

    /**
     * Replaced on each logIn and nulled by resetCallBack; no method here invokes it, it is only
     * exposed through getCallBack.
     */
    private var mCallBack: TiktokLoginCallBack? = null

    /**
     * The callback is stored even when onAuthorize returns early, so a second logIn before clear
     * swaps the callback but sends no new request.
     */
    fun logIn(activity: Activity, mCallBack: TiktokLoginCallBack?) {
        this.mCallBack = mCallBack
        onAuthorize(activity)
    }

    fun getCallBack(): TiktokLoginCallBack? {
        return mCallBack
    }

    fun resetCallBack() {
        this.mCallBack = null
    }

    private fun onAuthorize(mContext: Activity) {
        // Keeps one authorize request at a time; until clear is called, every later logIn skips
        // authorization.
        if (null != mAuthApi) {
            return
        }
        val auth = AuthApi(mContext)
        mAuthApi = auth
        // Asks only for the user.info.basic scope; the redirect URI and verifier must match the
        // ones accessTokens sends, or the token exchange does not pair with this request.
        val mAuthRequest = AuthRequest(
            tiktokClientKey(),
            "user.info.basic",
            redirectUri(),
            KEY_CODE_VERIFIER
        )
        auth.authorize(mAuthRequest, AuthApi.AuthMethod.TikTokApp)
    }

    fun getAuthApi(): AuthApi? {
        return mAuthApi
    }

    fun clear() {
        this.mAuthApi = null
    }

    /**
     * Used by both the authorize request and the token form, so the two always send the same
     * value.
     */
    fun redirectUri(): String {
        return "exampleapp://app.example/callback/"
    }

    private fun tiktokClientKey(): String {
        return SevenWAppGlobals.getContext().getString(R.string.tiktok_client_key)
    }

    private fun tiktokClientSecret(): String {
        return SevenWAppGlobals.getContext().getString(R.string.tiktok_client_secret)
    }

    fun accessTokens(
        mContext: Context,
        authCode: String,
        mAccessTokensCallBack: TiktokAccessTokensCallBack
    ) {
        // A new client is built for each token request.
        val client = OkHttpClient.Builder().build()
        // A non-empty AppInfo.tiktokTokenUrl takes precedence; an empty value falls back to the
        // built-in token endpoint.
        val request: Request = Request.Builder()
            .url(AppInfo.tiktokTokenUrl(mContext).ifEmpty { URL_ACCESS_TOKEN })
            .post(
                FormBody.Builder()
                    .add("client_key", tiktokClientKey())
                    .add("client_secret", tiktokClientSecret())
                    .add("code", authCode)
                    .add("grant_type", grant_type)
                    .add("redirect_uri", redirectUri())
                    .add("code_verifier", KEY_CODE_VERIFIER)
                    .build()
            )
            .build()
        // OkHttp runs these callbacks on a worker thread, so both handlers switch to the main
        // thread before calling the caller.
        client.newCall(request).enqueue(object : Callback {

            override fun onFailure(call: Call, e: IOException) {
                onHandleFailure(e, mAccessTokensCallBack)
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                onHandleResponse(call, response, mAccessTokensCallBack)
            }

        })
    }

    /**
     * A non-success status reports a request failure. A JSON object is mapped to
     * TiktokAccessTokenResponse unless it has an error field. A body that is not an object, or any
     * exception, reports a parse failure.
     */
    private fun onHandleResponse(
        call: Call,
        response: Response,
        mAccessTokensCallBack: TiktokAccessTokensCallBack
    ) {
        // The body is read here, off the main thread; a failed read leaves it null, which the
        // parse below reports as a parse failure.
        val body = if (response.isSuccessful) runCatching { response.body?.string() }.getOrNull() else null
        // Everything in this block runs on the main thread.
        ArchTaskExecutor.getInstance().executeOnMainThread {
            if (response.isSuccessful) {
                try {
                    val parser = JsonParser()
                    val element = parser.parse(body)
                    if (element.isJsonObject) {
                        val asJsonObject = element.asJsonObject
                        // For example, {"error":"x","error_description":"Code
                        // expired","log_id":"L1"} logs L1 and calls onAccessTokenFailed("Code
                        // expired"); without error_description or log_id, asString throws and the
                        // catch reports a parse failure instead.
                        asJsonObject.get("error")?.let {
                            val error = asJsonObject.get("error_description").asString
                            val log_id = asJsonObject.get("log_id").asString
                            LogUtils.dTag(TAG, log_id)
                            mAccessTokensCallBack.onAccessTokenFailed(error)
                        } ?: kotlin.run {
                            val result =
                                GsonUtils.fromJson(body, TiktokAccessTokenResponse::class.java)
                            mAccessTokensCallBack.onAccessToken(result)
                        }
                    } else {
                        mAccessTokensCallBack.onAccessTokenFailed("解析数据失败")
                    }
                } catch (mE: java.lang.Exception) {
                    mE.printStackTrace()
                    // This also catches exceptions thrown by the caller's onAccessToken, which
                    // then receives onAccessTokenFailed as well.
                    mAccessTokensCallBack.onAccessTokenFailed("解析数据失败")
                }
            } else {
                mAccessTokensCallBack.onAccessTokenFailed("请求失败")
            }
        }
    }

    private fun onHandleFailure(
        e: IOException,
        mAccessTokensCallBack: TiktokAccessTokensCallBack
    ) {
        ArchTaskExecutor.getInstance().executeOnMainThread {
            // A null exception message is reported as an empty string.
            val msg = e.message ?: ""
            mAccessTokensCallBack.onAccessTokenFailed(msg)
        }
    }

    fun getUserBasicInfo(authCode: String, grantedPermissions: String) {

    }

    fun logOut() {

    }

    /**
     * Results of accessTokens, always delivered on the main thread.
     */
    interface TiktokAccessTokensCallBack {

        //成功
        fun onAccessToken(response: TiktokAccessTokenResponse)

        //失败
        fun onAccessTokenFailed(mMsg: String)
    }

    interface TiktokLoginCallBack {
        fun onAccessToken(loginData: LoginData)
    }
}
