/*
 * Turns a Retrofit string response into listener calls. Every response and every transport failure
 * first stops the loader on the main thread. Without dataAuth, the raw body goes straight to the
 * raw-JSON listener. With dataAuth, the body is parsed as a CommonBean envelope. On code 200 the
 * data field goes to the raw listener as text when the convert type is String, or is decoded by
 * Gson into that type for the success listener. Other codes, empty [] or {} data, HTTP errors and
 * exceptions go to the error listener.
 */
package auth.u16gw.com.base.net_work.callback

import android.util.Log

import androidx.arch.core.executor.ArchTaskExecutor

import auth.u16gw.com.base.loader.JPlayLoader
import auth.u16gw.com.base.net_work.bean.CommonBean
import auth.u16gw.com.base.net_work.bean.DataConvert

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.google.gson.JsonParser

import java.lang.reflect.Type

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RequestCallbacks<T>(
    request: IRequest?,
    success: ISuccess<in T>?,
    private var mICancel: ICancel?,
    raw: ISuccessJsonRaw?,
    failure: IFailure?,
    private val dataAuth: Boolean = false,
    e: IError?,
    private var mConvert: DataConvert<T>
) : Callback<String> {
    private var REQUEST: IRequest? = request
    private var SUCCESS: ISuccess<in T>? = success
    private var SUCCESSJsonRaw: ISuccessJsonRaw? = raw
    private var FAILURE: IFailure? = failure
    private var ERROR: IError? = e
    private val gson = Gson()
    override fun onResponse(call: Call<String>, response: Response<String>) {
        // Runs before any branch so the loading indicator is dismissed whatever outcome follows.
        onRequestFinish()
        if (response.isSuccessful) {
            try {
                if (!dataAuth) {
                    SUCCESSJsonRaw?.onSuccess(response.body())
                } else {
                    // The whole body is logged by a debuggable app only.
                    if (AppUtils.isAppDebug()) Log.d("onResponse", "response " + response.body())
                    val dataType: Type = mConvert.getClazz()
                    // A body that is not JSON throws here and ends up in the catch as error 3000.
                    val jsonElement = JsonParser().parse(response.body())
                    val commonBean = gson.fromJson(jsonElement, CommonBean::class.java)
                    LogUtils.dTag("onResponse " + commonBean.message)
                    // Only code 200 counts as success; the envelope's Boolean success field is not
                    // consulted.
                    if (commonBean.code == CommonBean.success) {
                        val jsonObject = jsonElement.asJsonObject
                        val data = jsonObject.get("data")
                        // No data key at all: a String target receives an empty string, any other
                        // type receives the null that Gson returns for a missing element.
                        if (data == null) {
                            if (dataType === String::class.java) {
                                SUCCESSJsonRaw?.onSuccess("")
                            } else {
                                SUCCESS?.onSuccess(
                                    gson.fromJson(
                                        jsonObject.get("data"),
                                        dataType
                                    )
                                )
                            }
                        } else {
                            // An explicit JSON null is not null here, so it serializes as null,
                            // skips this check and reaches a String target as the text null. Empty
                            // data is an error unless ignoreRes is set: data [] with ignoreRes
                            // false calls onError(200, message or 请求失败).
                            if (((gson.toJson(data) == "[]" || gson.toJson(data) == "{}") && !mConvert.ignoreRes)) {
                                val msg =
                                    if (commonBean.message.isNullOrEmpty()) "请求失败" else commonBean.message
                                ERROR?.onError(commonBean.code, msg ?: "请求失败")
                            } else {
                                if (dataType === String::class.java) {
                                    // Primitives are unquoted, so data "abc" yields abc, while
                                    // objects and arrays arrive as compact JSON text.
                                    if (data.isJsonPrimitive) {
                                        SUCCESSJsonRaw?.onSuccess(data.asString)
                                    } else {
                                        SUCCESSJsonRaw?.onSuccess(data.toString())
                                    }
                                } else {
                                    SUCCESS?.onSuccess(
                                        gson.fromJson(
                                            jsonObject.get("data"),
                                            dataType
                                        )
                                    )
                                }
                            }
                        }
                    } else {
                        // Non-200 codes report the envelope code with its message, or 数据异常 when
                        // the message is empty.
                        val msg = if (commonBean.message.isNullOrEmpty()) "数据异常" else commonBean.message
                        ERROR?.onError(commonBean.code, msg ?: "数据异常")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Catches parse errors and also exceptions thrown by listeners inside the try; a
                // null exception message becomes the text null.
                ERROR?.onError(3000, e.message.toString())
            }
        } else {
            // Non-2xx HTTP responses report the status code and reason phrase without reading the
            // error body.
            ERROR?.onError(response.code(), response.message())
        }
    }

    override fun onFailure(call: Call<String>, t: Throwable) {
        LogUtils.d("onResponse " + t.message)
        // Cancelled calls notify the cancel listener instead of the failure listener.
        if (!call.isCanceled) {
            FAILURE?.onFailure()
        } else {
            mICancel?.onCancel()
        }
        // Both the end hook and the loader stop run for cancelled and failed calls alike.
        REQUEST?.onRequestEnd()
        onRequestFinish()
    }


    private fun onRequestFinish() {
        // Posted through the main-thread executor, so stopLoading runs on the main thread
        // whichever thread delivered the callback.
        ArchTaskExecutor.getInstance().executeOnMainThread { JPlayLoader.stopLoading() }
    }
}
