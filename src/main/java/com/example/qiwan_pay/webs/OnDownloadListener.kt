package com.example.qiwan_pay.webs

import java.io.File

/**
 * Description : 下载监听
 */
interface OnDownloadListener {
    /**
     * 下载成功
     */
    fun onDownloadSuccess(file: File?)

    /**
     * @param progress
     * 下载进度
     */
    fun onDownloading(progress: Int)

    /**
     * 下载失败
     */
    fun onDownloadFailed()
}
