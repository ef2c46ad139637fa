/*
 * Starts a system picker for one image or video and hands the chosen Uri, with the helper's media
 * type, to FileCopyHelper. Callers set the type with setType, then call launch with an
 * AppCompatActivity. On Android 13 and up, launch uses the photo picker; below that it uses the
 * GetContent chooser with a MIME pattern. Each launch registers a fresh result callback under a
 * random key, and handleUri reads mType when the result arrives.
 */
package auth.u16gw.com.body.util.pick_up_media

import android.net.Uri
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.TIRAMISU
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts.GetContent
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.appcompat.app.AppCompatActivity

class PickUpHelper {

    companion object {
        private const val TAG = "PickUpHelper"
    }

    /**
     * Returns this, so a helper can be made and typed in one expression.
     */
    fun setType(type: String): PickUpHelper {
        this.mType = type
        return this;
    }

    /**
     * 注册 单张选择 回调
     */
    fun onPickVisualMedia(
        activity: AppCompatActivity,
        callback: (uri: Uri?) -> Unit
    ): ActivityResultLauncher<PickVisualMediaRequest> {
        // Registered without a lifecycle owner, so this can run at launch time after the activity
        // has started.
        return activity.activityResultRegistry.register(createKey(), PickVisualMedia()) {
            callback(it)
        }
    }

    /**
     * 注册 单张选择 回调
     */
    fun onGetContent(
        activity: AppCompatActivity, callback: (uri: Uri?) -> Unit
    ): ActivityResultLauncher<String> {
        return activity.activityResultRegistry.register(createKey(), GetContent()) {
            callback(it)
        }
    }

    /**
     * Appends five letters to a fixed prefix. Each letter is 97 plus a whole number from 0 to 24,
     * so 'a' through 'y'.
     */
    private fun createKey(): String {
        val builder = StringBuilder()
        for (index in 0..4) {
            builder.append((97 + (Math.random() * 25).toInt()).toChar())
        }
        return "PickUpHelper_$builder"
    }

    private fun shouldUsePhotoPicker(): Boolean {
        return SDK_INT >= TIRAMISU
    }

    /**
     * Empty until setType is called; launch treats any value other than VIDEO like IMAGE.
     */
    private var mType: String = ""

    fun launch(activity: AppCompatActivity, isAutoFinish: Boolean = false) {
        if (this.shouldUsePhotoPicker()) {
            val type = if (mType == PickUpMediaEntity.IMAGE) {
                PickVisualMedia.ImageOnly
            } else if (mType == PickUpMediaEntity.VIDEO) {
                PickVisualMedia.VideoOnly
            } else {
                PickVisualMedia.ImageOnly
            }

            onPickVisualMedia(activity) {
                if (it != null) {
                    handleUri(it)
                }
                // Runs even when the pick was cancelled and the Uri is null.
                if (isAutoFinish) {
                    activity.finish()
                }
            }.launch(PickVisualMediaRequest(type))
            return
        }

        val result: String = if (mType == PickUpMediaEntity.IMAGE) {
            "image/*"
        } else if (mType == PickUpMediaEntity.VIDEO) {
            "video/*"
        } else {
            "image/*"
        }

        val launch = onGetContent(activity) {
            if (it != null) {
                handleUri(it)
            }
            if (isAutoFinish) {
                activity.finish()
            }
        }
        launch.launch(result)
    }


    private fun handleUri(uri: Uri) {
        FileCopyHelper.getInstance().onHandleWork(uri, mType)
    }

}
