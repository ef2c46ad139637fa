/*
 * Copies the content behind a Uri into a private media_ folder under the app's files directory,
 * then reports the outcome through CopyManager as a SelectorMediaEntity. onHandleWork builds a
 * file name from the current time and an extension from the MIME type. copyUriToFile streams the
 * bytes on ThreadUtils' single-thread executor, and the completion is posted back to the main
 * handler before sendResult runs. One lazily created instance is shared through getInstance, and
 * clear empties the folder.
 */
package com.example.my_media

import android.annotation.SuppressLint
import android.net.Uri
import android.util.Log
import android.webkit.MimeTypeMap
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import java.io.File
import java.io.InputStream

class CopyFileHelper private constructor() {

    companion object {
        private const val TAG = "CopyFileHelper"

        @SuppressLint("StaticFieldLeak")
        private var instance: CopyFileHelper? = null

        fun getInstance(): CopyFileHelper {
            var mInstance = instance
            if (mInstance == null) {
                mInstance = CopyFileHelper()
                instance = mInstance
            }
            return mInstance
        }
    }

    fun onHandleWork(sourceUri: Uri?, type: String) {
        // A null Uri returns without any callback, so a waiting listener hears nothing.
        if (sourceUri == null) return
        Log.d(TAG, "onHandleWork: ")
        try {
            val extension = getExtensionFromUri(sourceUri)
            val newFile = File(rootFile(), "media_${System.currentTimeMillis()}.$extension")
            copyUriToFile(sourceUri, newFile) { success ->
                ThreadUtils.getMainHandler().post {
                    //主线程做事
                    sendResult(success, type, newFile.absolutePath, sourceUri.toString())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A failure before the copy is queued reports false with an empty path, on the calling
            // thread rather than through the main handler.
            sendResult(false, type, "", sourceUri.toString())
        }
    }

    private fun rootFile(): File {
        // Creates the folder on demand, so both the copy and clear can rely on it existing.
        val f = File(Utils.getApp().filesDir, "media_")
        if (f.exists().not()) f.mkdirs()
        return f
    }


    fun clear() {
        val file = rootFile()
        // Deletes the folder along with every copied file, then recreates it empty for later
        // copies.
        file.deleteRecursively()
        file.mkdirs()
    }

    private fun copyUriToFile(uri: Uri, file: File, call: (Boolean) -> Unit) {
        ThreadUtils.executeBySingle(object : ThreadUtils.Task<Boolean>() {
            override fun doInBackground(): Boolean {
                return try {
                    val inputStream: InputStream? =
                        Utils.getApp().contentResolver.openInputStream(uri)
                    inputStream?.use { inp ->
                        file.outputStream().use { out ->
                            inp.copyTo(out)
                        }
                    }
                    true
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            }

            override fun onSuccess(result: Boolean?) {
                // A null result is reported as failure.
                call(result ?: false)
            }

            override fun onCancel() {
            }

            // An exception escaping the task is also reported as false, so both outcomes reach the
            // callback.
            override fun onFail(t: Throwable?) {
                Log.d(TAG, "onFail: message ${t?.message}")
                call(false)
            }
        })
    }

    private fun sendResult(
        success: Boolean, type: String, path: String?, uri: String
    ) {
        // A null path is passed on as an empty string.
        CopyManager.getInstance().notifyResult(
            success, SelectorMediaEntity(
                type,
                path ?: "",
                uri
            )
        )
    }


    private fun getExtensionFromUri(uri: Uri): String {
        val mimeType = Utils.getApp().contentResolver.getType(uri)
        val extension = if (mimeType != null) {
            MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
        } else {
            MimeTypeMap.getFileExtensionFromUrl(uri.toString())
        }
        return if (extension.isNullOrEmpty()) "bin" else extension
    }

}
