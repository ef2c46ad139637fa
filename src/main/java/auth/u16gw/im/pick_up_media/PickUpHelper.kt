/*
 * Launches a media picker and forwards the chosen Uri to FileCopyHelper for copying. setType
 * should come before launch, since mType picks both the picker filter and the type passed along
 * with the Uri. On Android 13 and above the photo picker contract is used, otherwise GetContent
 * with a MIME pattern; each launch registers a fresh result callback under a random key.
 */
package auth.u16gw.im.pick_up_media

import android.net.Uri
import android.os.Build

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

class PickUpHelper {

    companion object {
        private const val TAG = "PickUpHelper"
    }

    private var mType = ""

    fun setType(type: String):PickUpHelper {
        mType = type
        return this
    }

    fun onPickVisualMedia(activity: AppCompatActivity, callback: (Uri?) -> Unit) : ActivityResultLauncher<PickVisualMediaRequest> {
        return activity.activityResultRegistry.register(createKey(),
            ActivityResultContracts.PickVisualMedia()
        ) { uri ->
            callback(uri)
        }
    }

    fun onGetContent(activity: AppCompatActivity, callback: (Uri?) -> Unit): ActivityResultLauncher<String> {
        return activity.activityResultRegistry.register(createKey(),
            ActivityResultContracts.GetContent()
        ) { uri ->
            callback(uri)
        }
    }

    /**
     * Builds five letters from 'a' to 'y' (random times 25, truncated, gives 0 to 24), e.g.
     * PickUpHelper_kqbfa, so each registration gets its own key.
     */
    private fun createKey(): String {
        val builder = StringBuilder()
        repeat(5) {
            builder.append(('a' + (Math.random() * 25).toInt()))
        }
        return "PickUpHelper_$builder"
    }

    private fun shouldUsePhotoPicker(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
    }

    /**
     * Any type other than image or video is treated as image. A null Uri, as from a cancelled
     * pick, skips the copy but still finishes the activity when isAutoFinish is set.
     */
    fun launch(activity: AppCompatActivity,isAutoFinish:Boolean = false) {
        if (shouldUsePhotoPicker()) {
            // Android 13 及以上用新 API
            val type = when (mType) {
                PickUpMediaEntity.IMAGE -> { ActivityResultContracts.PickVisualMedia.ImageOnly }
                PickUpMediaEntity.VIDEO -> { ActivityResultContracts.PickVisualMedia.VideoOnly }
                else ->  { ActivityResultContracts.PickVisualMedia.ImageOnly }
            }
            onPickVisualMedia(activity) { uri ->
                uri?.let { handleUri(it) }
                if(isAutoFinish) {
                    activity.finish()
                }
            }.launch(
                PickVisualMediaRequest(type)
            )
        } else {
            // 旧设备走 GetContent
            onGetContent(activity) { uri ->
                uri?.let { handleUri(it) }
                if(isAutoFinish) {
                    activity.finish()
                }
            }.launch( if (mType == PickUpMediaEntity.IMAGE) { "image/*" } else if (mType == PickUpMediaEntity.VIDEO) { "video/*" } else { "image/*" })
        }
    }

    private fun handleUri(uri: Uri) {
        FileCopyHelper.getInstance().onHandleWork(uri,mType)
    }
}
