/*
 * Copies a picked media Uri into a private app folder and reports the outcome through CopyManager.
 * onHandleWork gathers the extension and duration, names the target file, and hands the byte copy
 * to a single background thread. That result is posted to the main thread, where sendResult wraps
 * the path, source Uri and duration in a PickUpMediaEntity.
 */
package auth.u16gw.im.pick_up_media

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Log
import android.webkit.MimeTypeMap

import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils

import java.io.File
import java.util.Locale

class FileCopyHelper private constructor() {

    companion object {
        private const val TAG = "FileCopyHelper"

        private var instance:FileCopyHelper?=null
        fun getInstance(): FileCopyHelper {
            return instance ?: FileCopyHelper().apply {
                instance = this
            }
        }
    }

    /**
     * Does nothing for a null Uri. If a step before the copy throws, a failure result with an
     * empty path is sent at once on the calling thread.
     */
    fun onHandleWork(sourceUri: Uri?,type: String) {
        sourceUri?: return
        Log.d(TAG,"onHandleWork: ")
        try {
            val extension = getExtensionFromUri(sourceUri)
            val duration = getVideoDuration(sourceUri)
            val formatDuration = this.formatDuration(duration)
            // A millisecond timestamp plus the detected extension gives names like
            // media_<millis>.mp4 inside the media_ folder.
            val fileName = "media_${System.currentTimeMillis()}.$extension"
            val destinationFile = File(rootFile(), fileName)
            copyUriToFile(sourceUri, destinationFile
            ) { success ->
                ThreadUtils.getMainHandler().post {
                    sendResult(success,type,destinationFile.absolutePath,sourceUri.toString(),duration,formatDuration)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            sendResult(false,type,"",sourceUri.toString())
        }
    }

    /**
     * Returns the duration in milliseconds, or 0 when the key is absent or retrieval throws; the
     * retriever is released in every case.
     */
    private fun getVideoDuration(uri: Uri): Long {
        var duration = 0L
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(Utils.getApp(), uri)
            val durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            duration = durationStr?.toLong() ?: 0L
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            retriever.release()
        }
        return duration
    }

    /**
     * Splits milliseconds into hours, minutes and seconds and drops the hour field when it is
     * zero: 3725000 ms gives 01:02:05, 65000 ms gives 01:05, and 0 gives 00:00.
     */
    private fun formatDuration(durationMs: Long): String {
        val seconds = (durationMs / 1000) % 60
        val minutes = (durationMs / (1000 * 60)) % 60
        val hours = (durationMs / (1000 * 60 * 60))

        return if (hours > 0) {
            String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
        }
    }

    /**
     * Creates the media_ folder under the app's internal files directory on demand, so callers can
     * write into it directly.
     */
    private fun rootFile(): File {
        val root = File(Utils.getApp().filesDir, "media_")
        if (!root.exists()) {
            root.mkdirs()
        }
        return root
    }

    /**
     * Removes every copied file by deleting the whole folder, then recreates it empty.
     */
    fun clear() {
        val dir = rootFile()
        dir.deleteRecursively()
        dir.mkdirs()
    }

    private fun copyUriToFile(
        uri: Uri,
        file: File,
        call: (Boolean) -> Unit
    ) {
        // Uses the single-thread executor, so copies run one after another; an exception during
        // the copy, or onFail, reports false.
        ThreadUtils.executeBySingle(object : ThreadUtils.Task<Boolean>() {
            override fun doInBackground(): Boolean {
                try {
                    Utils.getApp().contentResolver.openInputStream(uri)?.use { input ->
                        file.outputStream().use { output ->
                            input.copyTo(output)
                        }
                    }
                    return true
                } catch (e : Exception) {
                    e.printStackTrace()
                }
                return false
            }

            override fun onSuccess(result: Boolean?) {
                call(result?:false)
            }

            override fun onFail(t: Throwable?) {
                Log.d(TAG,"onFail: message ${t?.message}")
                call(false)
            }

            override fun onCancel() {
            }
        })
    }

    private fun sendResult(success: Boolean,type: String,path: String?,uri:String,duration: Long = 0L,formatDuration:String = "00:00") {
        CopyManager.getInstance().notifyResult(success,
            PickUpMediaEntity(type,path?:"",uri,duration,formatDuration)
        )
    }

    /**
     * Prefers the extension mapped from the resolver's MIME type, e.g. image/jpeg to jpg; only
     * without a MIME type is the Uri string parsed, and anything unresolved becomes bin.
     */
    private fun getExtensionFromUri(uri: Uri): String {
        var extension: String? = null

        // 1. 尝试通过 ContentResolver 获取 MIME 类型
        val mimeType = Utils.getApp().contentResolver.getType(uri)
        if (mimeType != null) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
        } else {
            // 2. 如果无法获取 MIME 类型，尝试从 URI 路径解析
            extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
        }

        // 3. 返回扩展名，默认为 "bin"（通用二进制文件）
        return if (extension.isNullOrEmpty()) "bin" else extension
    }
}
