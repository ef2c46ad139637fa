/*
 * Converts a raw response string into a NetResult for a caller-chosen subtype. An empty string
 * becomes an error. With isHtmRes, the body is returned as a quoted JSON string. Otherwise the
 * root must be a JSON object, which is returned whole as text unless isAuthor is set. With
 * isAuthor, the CommonBean envelope is checked: code 200 yields the data field, either as text or
 * decoded by Gson, while other codes and empty data yield a ResultException.
 */
package auth.u16gw.com.base.net_work.callback

import auth.u16gw.com.base.net_work.bean.CommonBean
import auth.u16gw.com.base.net_work.exception.ResultException
import auth.u16gw.com.base.net_work.model.NetResult

import com.blankj.utilcode.util.LogUtils
import com.google.gson.GsonBuilder
import com.google.gson.JsonNull
import com.google.gson.JsonParser

import java.lang.reflect.Type
import java.util.LinkedHashMap

/**
 * Every cast to T is unchecked because of erasure, so a subtype that does not match T only fails
 * where the caller uses the value.
 */
class RequestFlowCallbacks<T>(
    private val mSubType: Type,
    private val isHtmRes: Boolean,
    private val isAuthor: Boolean
) {
    private val gson =
        GsonBuilder().create()

    fun onConvert(call: String?): NetResult<T> {
        // Only an empty string is rejected; a null call passes, and with isHtmRes it is treated as
        // an empty body.
        if (call != null && call.isEmpty()) {
            val resultException = ResultException(code = "respond is null", message = "respond is null")
            return NetResult.Error(resultException)
        }
        return if (isHtmRes) {
            // Serializes the raw body as a JSON string value
            val map: MutableMap<String, String> = LinkedHashMap()
            map["data"] = call ?: ""
            val json = gson.toJson(map)
            // Wrapping in a map and reading back yields the body as a JSON string literal with its
            // quotes, e.g. body hi becomes "hi" including the quote characters.
            NetResult.Success(JsonParser().parse(json).asJsonObject["data"].toString() as T)
        } else {
            // Nothing is caught here, so malformed JSON or a root that is not an object throws out
            // of onConvert.
            val rootElement = JsonParser().parse(call)
            val rootObject = rootElement.asJsonObject
            if (!isAuthor) {
                // Without isAuthor the whole object is returned as compact JSON text and the
                // envelope code is never checked.
                NetResult.Success(rootObject.toString() as T)
            } else {
                val beanCommon = gson.fromJson(rootElement, CommonBean::class.java)
                return if (beanCommon.code == CommonBean.success) {
                    if (mSubType == String::class.java || mSubType.javaClass.isPrimitive) {
                        LogUtils.d("CommonBean", "data ${rootObject["data"]}")
                        val jsonElement = rootObject["data"] ?: JsonNull.INSTANCE
                        // Primitives arrive unquoted, JSON null or no data as an empty string,
                        // objects and arrays as JSON text.
                        if (jsonElement.isJsonPrimitive) {
                            NetResult.Success(jsonElement.asString as T)
                        } else if (jsonElement.isJsonNull) {
                            NetResult.Success("" as T)
                        } else if (jsonElement.isJsonObject || jsonElement.isJsonArray)
                            NetResult.Success(jsonElement.toString() as T)
                        else
                            NetResult.Success(jsonElement.asString as T)
                    } else {
                        LogUtils.dTag(
                            "getNewsDetail",
                            "gson.toJson(data) ${gson.toJson(rootObject["data"])}"
                        )
                        // Empty array or object data becomes error code -100 with the envelope
                        // message. A missing data key serializes as null, passes this check and
                        // yields Success holding null.
                        if (gson.toJson(rootObject["data"]) == "[]" || gson.toJson(rootObject["data"]) == "{}") {
                            val resultException = ResultException(
                                code = "-100",
                                message = beanCommon.message
                            )
                            NetResult.Error(resultException)
                        } else
                            NetResult.Success(gson.fromJson(rootObject["data"], mSubType) as T)
                    }

                } else {
                    // Non-200 envelope codes are kept as text, e.g. 401 becomes code "401", with
                    // the envelope message.
                    val resultException = ResultException(
                        code = beanCommon.code.toString(),
                        message = beanCommon.message
                    )
                    NetResult.Error(resultException)
                }
            }
        }

    }
}
