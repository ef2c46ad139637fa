/*
 * Turns a base64 PNG or JPEG data URL into an image file in the app's cache directory and reports
 * the outcome to a listener. A shared singleton holds the URL, the listener and the list of
 * written files across calls. Callers chain setUrl and setListener, then call download. download
 * passes only data URLs on to downloadData, which decodes the bytes, re-encodes them through a
 * Bitmap and records the file. deleteTargetFile later removes every file recorded so far.
 */
package com.example.qiwan_pay.webs

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.util.Base64
import android.webkit.URLUtil

import auth.u16gw.com.base.global.SevenWAppGlobals

import com.blankj.utilcode.util.FileUtils

import java.io.File
import java.io.FileOutputStream

import okhttp3.OkHttpClient

/**
 * 文件下载工具类
 *
 */
class DownloadUtil private constructor() {

    /**
     * Lives on the singleton, so it stays in place until the next setListener call replaces it.
     */
    private var mListener: OnDownloadListener? = null
    private val mClient = OkHttpClient()
    private var mUrl: String = ""

    private val base64Png = "data:image/png;base64,"

    private val base64Jpeg = "data:image/jpeg;base64,"

    fun setUrl(mUrl: String): DownloadUtil {
        this.mUrl = mUrl
        return this
    }

    fun setListener(mListener: OnDownloadListener): DownloadUtil {
        this.mListener = mListener
        return this
    }

    fun download() {
        // An empty URL returns without calling any listener method.
        if (mUrl.isEmpty()) return
        if (URLUtil.isDataUrl(mUrl)) {
            //表示是Base64
            downloadData()
        } else {
            // A URL that is not a data URL is reported as a success with a null file, and nothing
            // is written.
            mListener?.onDownloadSuccess(null)
        }
    }

    /**
     * Every file that downloadData wrote successfully, kept so that deleteTargetFile can remove
     * it.
     */
    private val mTargetFileList = mutableListOf<File>()

    private fun downloadData() {
        // Data URLs with any other media type fall through and trigger no callback.
        if (mUrl.startsWith(base64Png) || mUrl.startsWith(base64Jpeg)) {
            //Base64的图片数据
            val bytes = Base64.decode(
                if (mUrl.startsWith(base64Png)) mUrl.replace(base64Png, "") else mUrl.replace(
                    base64Jpeg,
                    ""
                ), Base64.DEFAULT
            )
            // The name comes from the current milliseconds, so two saves in the same millisecond
            // share a file name and the later one overwrites the first.
            val fileName = if (mUrl.startsWith(base64Png)) {
                "${System.currentTimeMillis()}.png"
            } else {
                "${System.currentTimeMillis()}.jpeg"
            }
            val file = File(diskCacheDir, fileName)

            // If the file cannot be opened, the failure is reported and the method returns before
            // any decoding.
            val outputStream = try {
                FileOutputStream(file)
            } catch (e: Exception) {
                e.printStackTrace()
                mListener?.onDownloadFailed()
                return
            }
            try {
                // decodeByteArray returns null for bytes it cannot decode. The compress call then
                // throws, and the catch below turns that into onDownloadFailed.
                val src = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                src.compress(
                    if (mUrl.startsWith(base64Png)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG,
                    100,
                    outputStream
                )
                outputStream.flush()
                // The listener hears of success before the file is added to mTargetFileList.
                mListener?.onDownloadSuccess(file)
                mTargetFileList.add(file)
            } catch (e: Exception) {
                e.printStackTrace()
                mListener?.onDownloadFailed()
            } finally {
                // Closing in finally releases the stream on both the success path and the failure
                // path.
                try {
                    outputStream.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }


    private val diskCacheDir: File
        get() {
            val mContext = SevenWAppGlobals.getContext()
            // Prefers the external cache when storage is mounted or not removable, and falls back
            // to the internal cache when externalCacheDir is null. The !! throws if the global
            // context is null.
            return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
                (mContext?.externalCacheDir ?: mContext?.cacheDir)!!
            } else {
                mContext!!.cacheDir
            }
        }

    /**
     * Deletes every recorded file through FileUtils.delete.
     */
    fun deleteTargetFile() {
        mTargetFileList.forEach {
            FileUtils.delete(it)
        }
    }

    companion object {

        /**
         * Created on first access and reused after that, so all callers share mUrl, mListener and
         * mTargetFileList.
         */
        val instance: DownloadUtil
            get() {
                if (mDownloadUtil == null) {
                    mDownloadUtil = DownloadUtil()
                }
                return mDownloadUtil!!
            }

        private var mDownloadUtil: DownloadUtil? = null
    }
}
