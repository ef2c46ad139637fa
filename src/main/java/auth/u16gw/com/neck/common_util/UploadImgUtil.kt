package auth.u16gw.com.neck.common_util

import android.content.Context

import auth.u16gw.com.base.net_work.bean.DataConvert
import auth.u16gw.com.base.net_work.model.NetResult
import auth.u16gw.com.base.net_work.onFlow.OnFlowClientBuilder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Uploads local files one by one to /imagesUpload (signed with that path as the action, so sent
 * to the base URL); the callback gets the uploaded URLs in order, stopping at the first file that
 * fails.
 */
class UploadImgUtil private constructor() {

    companion object {
        @get:JvmName("instance")
        val instance: UploadImgUtil by lazy { UploadImgUtil() }

        @JvmStatic
        fun getInstance(): UploadImgUtil = instance
    }

    @Suppress("UNUSED_PARAMETER")
    fun onUploadImg(context: Context, paths: List<String>, scope: CoroutineScope?, result: (List<String>) -> Unit) {
        upload(paths, scope, result)
    }

    fun onUpLoadVideo(paths: List<String>, scope: CoroutineScope?, result: (List<String>) -> Unit) {
        upload(paths, scope, result)
    }

    private fun upload(paths: List<String>, scope: CoroutineScope?, result: (List<String>) -> Unit) {
        (scope ?: MainScope()).launch {
            val urls = mutableListOf<String>()
            for (path in paths) {
                val res = OnFlowClientBuilder(DataConvert<String>())
                    .url("/imagesUpload")
                    .file(path)
                    .build()
                    .upload()
                if (res !is NetResult.Success || res.data.isNullOrEmpty()) break
                urls.add(res.data!!)
            }
            result(urls)
        }
    }
}
