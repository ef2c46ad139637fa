/*
 * An OkHttp interceptor that adds language and user-agent headers to outgoing requests. It then
 * reads a copy of each response body to look for an expired-login code. When it finds that code,
 * it finishes the top activity and exits the voice room. It then moves to the main thread to
 * broadcast a logout intent, clear the user and show the server's message.
 */
package auth.u16gw.com.body.net_work_Interceptor

import android.content.Intent
import android.util.Log

import androidx.arch.core.executor.ArchTaskExecutor
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import auth.u16gw.com.base.JPlayBaseActivity
import auth.u16gw.com.base.apply.ToastView
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.base.global.SevenWAppGlobals
import auth.u16gw.com.base.net_work.RestClient
import auth.u16gw.com.base.net_work.bean.CommonBean
import auth.u16gw.com.base.net_work.bean.DataConvert
import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.com.body.tribute.receiver.GiftBagV2Receiver
import auth.u16gw.vioce.room.agora_sdk.VoiceRoomHelper

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class RequestInterceptor: Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url.toString()

        // The token request is matched by the end of its URL, rebuilt through RestClient (only the
        // path until /api is stored), and image uploads by substring. Both skip the extra headers
        // and the expiry check.
        if(url.endsWith(RestClient.builder(DataConvert<Any>()).url("/token").onUrl().toString())) {
            Log.d("Interceptor", "TOKEN 111")
            return chain.proceed(request);
        } else if(url.contains("/imagesUpload", true)) {
            return chain.proceed(request);
        }

        val newBuilder = request.newBuilder()
        val newRequest = addHeaders(newBuilder)

        val response = chain.proceed(newRequest)
        // peekBody buffers a copy of the body, so the response returned below can still be read in
        // full by the caller.
        val responseBody = response.peekBody(Long.MAX_VALUE)
        // Stays empty when there is no body, which the expiry check then treats as no match.
        var content = ""
        if(responseBody != null) {
            content = responseBody.string()
            if (U16gwSDK.isDebug()) Log.d("intercept_content", "content: $content")
        }
        // Parsing non-JSON content can throw, so it is caught here and the response is still
        // returned; the boolean result is not used.
        try {
            isTokenExpired(content)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return response
    }

    /**
     * code = 400时，表示用户token登录过期。
     *
     * 退出登录。
     */
    private fun isTokenExpired(content: String): Boolean {
        val mCommonBean = GsonUtils.fromJson(
            content,
            CommonBean::class.java
        )
        // Gson yields null for empty content, so a request with no body ends here.
        if(mCommonBean == null) {
            return false
        }
        // The code checked is the "code" field of the JSON body, not the HTTP status, so a 200
        // response can still trigger logout.
        if(mCommonBean.code == UserInfo.REQUEST_HTTP_RESULT_CODE_400) {
            val activity = ActivityUtils.getTopActivity()
            // Only activities built on JPlayBaseActivity are finished; any other top activity
            // stays open.
            if(activity is JPlayBaseActivity) {
                activity.finish()
            }
            VoiceRoomHelper.getInstance().exit()
            notifyUi(mCommonBean)
            return true
        }
        return false
    }
    private fun notifyUi(mCommonBean: CommonBean) {
        // intercept runs on a network thread, so the broadcast, user clearing and toast are posted
        // to the main thread.
        ArchTaskExecutor.getInstance().executeOnMainThread {
            val intent = Intent(SevenWAppGlobals.getContext(), GiftBagV2Receiver::class.java)
            intent.action = GiftBagV2Receiver.USER_INFO_OUT_TOKEN
            intent.putExtra(GiftBagV2Receiver.GIFT_BAG_V2_RESULT, true)
            LocalBroadcastManager.getInstance(SevenWAppGlobals.getContext()).sendBroadcast(intent)


            U16gwSDK.userEvent().userClear(
                ActivityUtils.getTopActivity()
            )
            ToastView.toastInfo(SevenWAppGlobals.getContext(), mCommonBean.message)
        }

    }

    /**
     * 设置请求的Header
     */
    private fun addHeaders(newBuilder: Request.Builder): Request {
        // addHeader appends, so any value the caller already set for these headers is kept
        // alongside the new one.
        return newBuilder
            .addHeader("Accept-Language", "zh-CN,zh;q=0.8")
            .addHeader("User-Agent", "okhttp-okgo/jeasonlazy")
            .build()
    }
}
