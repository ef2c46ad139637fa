/*
 * Holds one request's settings and sends it as a form post through the service from OnFlowCreator.
 * A RequestCallbacks built from the listeners and the converter takes the response. post() first
 * signals the start, then opens a waiting dialog when a loader context was given, then enqueues
 * the call.
 */
package auth.u16gw.com.base.net_work

import android.content.Context
import auth.u16gw.com.base.loader.JPlayLoader
import auth.u16gw.com.base.net_work.bean.DataConvert
import auth.u16gw.com.base.net_work.callback.ICancel
import auth.u16gw.com.base.net_work.callback.IError
import auth.u16gw.com.base.net_work.callback.IFailure
import auth.u16gw.com.base.net_work.callback.IRequest
import auth.u16gw.com.base.net_work.callback.ISuccess
import auth.u16gw.com.base.net_work.callback.ISuccessJsonRaw
import auth.u16gw.com.base.net_work.callback.RequestCallbacks
import auth.u16gw.com.base.net_work.onFlow.OnFlowCreator
import java.io.File
import java.net.URLEncoder
import okhttp3.RequestBody

/**
 * One request as RestClientBuilder made it: the encrypted form fields are posted through the
 * shared Retrofit service, and RequestCallbacks hands the answer to the listeners.
 */
class RestClient<T>(
    private val mUrl: String?,
    private val mParams: HashMap<String?, Any?>,
    downloadDir: String?,
    extension: String?,
    name: String?,
    private val mRequest: IRequest?,
    private val mSuccess: ISuccess<in T>?,
    private val mCancel: ICancel?,
    private val mSuccessJsonRaw: ISuccessJsonRaw?,
    private val mFailure: IFailure?,
    private val mError: IError?,
    body: RequestBody?,
    private val mConvert: DataConvert<T>,
    private val mDataAuth: Boolean,
    file: File?,
    private val mLoader: Context?,
    files: MutableList<File>
) {

    fun post() {
        // onRequestStart runs on the calling thread, before the dialog opens and before the call
        // is queued.
        mRequest?.onRequestStart()
        mLoader?.let { JPlayLoader.showLoading(it) }
        // enqueue returns at once, so results reach the listeners only through RequestCallbacks.
        OnFlowCreator.getRestService().postCall(mUrl, mParams).enqueue(
            RequestCallbacks(
                mRequest, mSuccess, mCancel, mSuccessJsonRaw, mFailure, mDataAuth, mError, mConvert
            )
        )
    }

    /** The built form fields, form-encoded (k=v&k2=v2). */
    fun params(): String = mParams.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value.toString(), "UTF-8")}" }

    /**
     * Entry point for callers, for example
     * RestClient.builder(DataConvert<Any>()).url(...).params(...).build().post(), as the login
     * pages use it.
     */
    companion object {
        @JvmStatic
        fun <T> builder(convert: DataConvert<T>): RestClientBuilder<T> = RestClientBuilder(convert)
    }
}
