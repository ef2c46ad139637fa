/*
 * Makes a new typed PickUpHelper for each request and starts an image or video pick from any
 * Activity. Each start installs a one-shot CopyManager callback that forwards the result to the
 * caller and then unsets itself. AppCompatActivity callers use the helper created here; other
 * activities are handed to the chat's holder.
 */
package auth.u16gw.com.body.util.pick_up_media

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity

class PickUpMediaHolder private constructor() {

    companion object {
        private var sInstance: PickUpMediaHolder? = null

        /**
         * Made on the first call and reused after that.
         */
        @JvmStatic
        fun getInstance() = sInstance ?: PickUpMediaHolder().also { sInstance = it }
    }


    private var mPickUpHelper: PickUpHelper? = null

    /**
     * Returns the helper from the latest start, or null before any start.
     */
    fun getAboutPickUpHelper(): PickUpHelper? {
        return mPickUpHelper
    }

    fun startPickUpImage(activity: Activity, callback: CopyManager.CopyCallback?) {
        mPickUpHelper = PickUpHelper().setType(PickUpMediaEntity.IMAGE)
        // Unsetting after the first result stops a later pick from reaching this caller.
        CopyManager.getInstance().setCallback(object : CopyManager.CopyCallback {
            override fun onFinished(isSuccess: Boolean, mEntity: PickUpMediaEntity?) {
                callback?.onFinished(isSuccess, mEntity)
                CopyManager.getInstance().setCallback(null)
            }
        })
        // Only an AppCompatActivity is passed to the helper. Other activities go through
        // the chat's holder and its PickUpActivity.
        if (activity is AppCompatActivity) {
            mPickUpHelper?.launch(activity)
        } else {
            auth.u16gw.im.pick_up_media.PickUpMediaHolder.getInstance().startPickUpImage(activity, callback)
        }
    }

    fun startPickUpVideo(activity: Activity, callback: CopyManager.CopyCallback?) {
        mPickUpHelper = PickUpHelper().setType(PickUpMediaEntity.VIDEO)
        CopyManager.getInstance().setCallback(object : CopyManager.CopyCallback {
            override fun onFinished(isSuccess: Boolean, mEntity: PickUpMediaEntity?) {
                callback?.onFinished(isSuccess, mEntity)
                CopyManager.getInstance().setCallback(null)
            }
        })
        if (activity is AppCompatActivity) {
            mPickUpHelper?.launch(activity)
        } else {
            auth.u16gw.im.pick_up_media.PickUpMediaHolder.getInstance().startPickUpVideo(activity, callback)
        }
    }


    /**
     * Only delegates to FileCopyHelper; the stored helper and the CopyManager callback are left as
     * they are.
     */
    fun clear() {
        FileCopyHelper.getInstance().clear()
    }
}
