/*
 * Lets the user pick one image or video and passes the chosen Uri, with the media type set
 * beforehand, to CopyFileHelper. Callers set the type with setType and then call launch. On API 33
 * and above launch uses the system photo picker, and below that it uses the GetContent chooser. It
 * registers a launcher under a random key and starts it at once. Both result paths ignore a null
 * Uri, and either can finish the activity afterwards.
 */
package com.example.my_media

import android.net.Uri
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.appcompat.app.AppCompatActivity

/**
 * Chooser
 */
class SelectorHelper {

    /**
     * 媒体类型
     */
    private var mType: String = ""

    /**
     * Returns this so the call can be chained after the constructor, as SelectorMediaHolder does.
     */
    fun setType(type: String): SelectorHelper {
        this.mType = type
        return this
    }

    /**
     * Tag
     */
    companion object {
        private const val TAG = "SelectorHelper"
    }


    /**
     * PhotoPickercallback
     *
     * @param activity activity容器
     * @param callback 结果回调
     * @return ActivityResultLauncher 启动器
     */
    fun onPickVisualMedia(
        activity: AppCompatActivity,
        callback: (Uri?) -> Unit
    ): ActivityResultLauncher<PickVisualMediaRequest> {
        // Registered directly on the registry without a lifecycle owner, so this works even after
        // the activity has started. The caller must launch the returned launcher itself.
        return activity.activityResultRegistry.register(
            createKey(),
            ActivityResultContracts.PickVisualMedia()
        ) { uri: Uri? ->
            callback(uri)
        }
    }

    /**
     * GetContentcallback
     *
     * @param activity activity容器
     * @param callback 结果回调
     * @return ActivityResultLauncher 启动器
     */
    fun onGetContent(
        activity: AppCompatActivity,
        callback: (Uri?) -> Unit
    ): ActivityResultLauncher<String> {
        return activity.activityResultRegistry.register(
            createKey(),
            ActivityResultContracts.GetContent()
        ) { uri: Uri? ->
            callback(uri)
        }
    }

    /**
     * 创建逻辑关联的作用key
     */
    private fun createKey(): String {
        val builder = StringBuilder()
        for (i in 0 until 5) {
            // Math.random() * 25 truncates to 0..24, giving letters 'a' through 'y'. For example,
            // 0.5 gives 12.5, then 12, which is 'm'.
            builder.append('a' + (Math.random() * 25).toInt())
        }
        return "PickUpHelper_$builder"
    }

    /**
     * 判断版本
     */
    private fun shouldUsePhotoPicker(): Boolean {
        // TIRAMISU is API 33. Older releases take the GetContent branch instead.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
    }

    /**
     * @param activity 容器
     * @param isAutoFinish 是否结束容器
     */
    fun launch(
        activity: AppCompatActivity,
        isAutoFinish: Boolean = false,
    ) {
        if (shouldUsePhotoPicker()) {
            // This default covers an empty or unrecognised mType.
            var filter: PickVisualMedia.VisualMediaType =
                PickVisualMedia.ImageOnly
            when (mType) {
                SelectorMediaEntity.IMAGE -> {
                    filter =
                        PickVisualMedia.ImageOnly
                }

                SelectorMediaEntity.VIDEO -> {
                    filter =
                        PickVisualMedia.VideoOnly
                }
            }
            onPickVisualMedia(activity) { uri: Uri? ->
                uri?.let { handleUri(it) }
                // The activity is finished even when the user cancels and uri is null.
                if (isAutoFinish) {
                    activity.finish()
                }
            }.launch(PickVisualMediaRequest(mediaType = filter))
        } else {
            onGetContent(activity) { uri: Uri? ->
                uri?.let { handleUri(it) }
                if (isAutoFinish) {
                    activity.finish()
                }
            }.launch(
                when (mType) {
                    SelectorMediaEntity.IMAGE -> {
                        "image/*"
                    }

                    // Any mType other than VIDEO falls back to images, matching the photo-picker
                    // branch.
                    SelectorMediaEntity.VIDEO -> {
                        "video/*"
                    }

                    else -> {
                        "image/*"
                    }
                }
            )
        }
    }

    /**
     * 处理文件
     * @param uri 媒体外部的文件Uri
     */
    private fun handleUri(uri: Uri) {
        // mType is passed on so the copy step receives the same type tag that chose the picker
        // filter.
        CopyFileHelper.getInstance()
            .onHandleWork(uri, mType)
    }

}
