/*
 * Runs one pre-configured HTTP call from a coroutine and returns a NetResult. The constructor
 * fixes the URL, form params, raw body, file or files, and a converter whose type drives response
 * parsing. Each public verb method picks an HttpMethod and runs request through callRequest, which
 * turns thrown exceptions into NetResult.Error. request calls the matching method on the service
 * from OnFlowCreator, building multipart parts for uploads, and hands the returned string to
 * RequestFlowCallbacks. Calling init first creates the service ahead of the first request.
 */
package auth.u16gw.com.base.net_work.onFlow

import auth.u16gw.com.base.apply.FileUtil
import auth.u16gw.com.base.net_work.HttpMethod
import auth.u16gw.com.base.net_work.MediaTypeParse
import auth.u16gw.com.base.net_work.bean.DataConvert
import auth.u16gw.com.base.net_work.callback.RequestFlowCallbacks
import auth.u16gw.com.base.net_work.exception.DealException
import auth.u16gw.com.base.net_work.exception.ResultException
import auth.u16gw.com.base.net_work.model.NetResult

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson

import java.io.File
import java.lang.reflect.Type

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import okhttp3.MultipartBody
import okhttp3.RequestBody

class OnFlowClient<T>(
    private val URL: String?,
    private val PARAMS: HashMap<String, Any>?,
    private var isHtmRes: Boolean = false,
    private var isAuthor: Boolean = true,
    private val BODY: RequestBody?,
    val FILE: File?,
    private val mFiles: List<File>?,
    mConvert: DataConvert<T>
) {
    /**
     * Read once from the converter, then passed with isHtmRes and isAuthor to RequestFlowCallbacks
     * for every response this client converts.
     */
    private var mSubType: Type = mConvert.getClazz()
    val gson: Gson = Gson()

    /**
     * The null-file checks return an Error without touching the service; any HttpMethod not listed
     * yields a null string, which still goes to onConvert.
     */
    private suspend fun request(method: HttpMethod): NetResult<T?> {
        val service = OnFlowCreator.getRestService()
        val call: String? = when (method) {
            HttpMethod.GET -> service.get(URL, PARAMS)
            HttpMethod.POST -> service.post(URL, PARAMS)
            HttpMethod.POST_RAW -> service.postRaw(URL, BODY)
            HttpMethod.PUT -> service.put(URL, PARAMS)
            HttpMethod.PUT_RAW -> service.putRaw(URL, BODY)
            HttpMethod.DELETE -> service.delete(URL, PARAMS)
            HttpMethod.UPLOAD -> {
                if (FILE == null)
                    return NetResult.Error(ResultException("FILE is null", ""))
                val builder = MultipartBody.Builder()
                val fileBody =
                    RequestBody.create(MediaTypeParse.getParse(MultipartBody.FORM.toString()), FILE)
                val fileName = FILE.absolutePath
                val exFileName = FileUtil.getFileExtension(fileName)
                // The sent part name is the current millis, a dot and the extension from FileUtil,
                // so if the extension is jpg it becomes something like 1700000000000.jpg and the
                // local name is dropped.
                val fileNameNew =
                    System.currentTimeMillis().toString() + "." + exFileName
                builder.addFormDataPart("file", fileNameNew, fileBody)
                // Uploads need non-null PARAMS; a null map throws here, and callRequest turns that
                // into an Error.
                for ((key, value) in PARAMS!!) {
                    builder.addFormDataPart(key, value.toString())
                }
                val multipartBody = builder.build()
                service.uploadFile(URL, multipartBody.parts)
            }
            HttpMethod.MULTI_UPLOAD -> {
                if (mFiles == null)
                    return NetResult.Error(ResultException("FILE is null", ""))
                val builder = MultipartBody.Builder()
                for (file in mFiles) {
                    val fileBody =
                        RequestBody.create(MediaTypeParse.getParse(MultipartBody.FORM.toString()), file)
                    // Every file goes under the same field name, files, keeping its own name.
                    builder.addFormDataPart("files", file.name, fileBody)
                }
                for ((key, value) in PARAMS!!) {
                    builder.addFormDataPart(key, value.toString())
                }
                val multipartBody = builder.build()
                service.uploadMulti(URL, multipartBody.parts)
            }
            else -> null
        }
        LogUtils.dTag("mSubType == $mSubType")
        LogUtils.dTag("call == $call")
        // The continuation resumes at once, so conversion runs on the calling coroutine with no
        // extra thread switch.
        return suspendCoroutine {
            it.resume(RequestFlowCallbacks<T>(mSubType, isHtmRes, isAuthor).onConvert(call))
        }
    }

    /**
     * Only Exception subclasses are caught; the stack trace is printed and DealException maps the
     * exception to the Error payload.
     */
    private suspend fun callRequest(call: suspend () -> NetResult<T?>): NetResult<T?> {
        return try {
            call()
        } catch (e: Exception) {
            e.printStackTrace()
            NetResult.Error(DealException.handlerException(e))
        }
    }

    suspend fun get(): NetResult<T?> {
        return callRequest { request(HttpMethod.GET) }
    }

    //post请求
    suspend fun post(): NetResult<T?> {
        // BODY decides between a form post and a raw-body post.
        if (BODY == null)
            return callRequest { request(HttpMethod.POST) }
        else {
            // This check runs outside callRequest, so a raw post needs PARAMS non-null and empty;
            // otherwise the exception reaches the caller.
            if (!PARAMS!!.isEmpty()) {
                throw RuntimeException("params must be null!")
            }
            return callRequest { request(HttpMethod.POST_RAW) }
        }
    }

    suspend fun put(): NetResult<T?> {
        // Same body-versus-form rule and PARAMS check as post.
        if (BODY == null)
            return callRequest { request(HttpMethod.PUT) }
        else {
            if (!PARAMS!!.isEmpty()) {
                throw RuntimeException("params must be null!")
            }
            return callRequest { request(HttpMethod.PUT_RAW) }
        }
    }

    suspend fun delete(): NetResult<T?> {
        return callRequest { request(HttpMethod.DELETE) }
    }

    //文件上传
    suspend fun upload(): NetResult<T?> {
        return callRequest { request(HttpMethod.UPLOAD) }
    }

    //文件上传
    suspend fun uploadMulti(): NetResult<T?> {
        return callRequest { request(HttpMethod.MULTI_UPLOAD) }
    }


    fun init() {
        // 预初始化client
        OnFlowCreator.getRestService()
    }

}
