/*
 * Starts picking an image or video from any Activity and hands the copied result back through a
 * callback registered on CopyManager. One instance is kept for the process and holds the
 * PickUpHelper from the latest start call. An AppCompatActivity launches the pick through that
 * helper. Any other Activity goes to a PickUpActivity entry point instead. clear only hands off to
 * FileCopyHelper.
 */
package auth.u16gw.im.pick_up_media

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity

class PickUpMediaHolder private constructor() {

    private var mPickUpHelper: PickUpHelper? = null

    val pickUpHelper: PickUpHelper? get() = mPickUpHelper

    fun startPickUpImage(
        activity: Activity,
        callback: CopyManager.CopyCallback?
    ) {
        // Each start replaces the helper, so pickUpHelper reflects the most recent pick type.
        mPickUpHelper = PickUpHelper().setType(PickUpMediaEntity.IMAGE)
        // The wrapper forwards the result, then unregisters itself, so a later copy result does
        // not reach this caller again.
        CopyManager.getInstance().setCallback {success,entity->
            callback?.onFinished(success,entity)
            CopyManager.getInstance().setCallback(null)
        }
        // Only an AppCompatActivity uses mPickUpHelper; any other Activity falls back to
        // PickUpActivity.imageEntry.
        if (activity is AppCompatActivity){
            mPickUpHelper?.launch(activity)
        }else{
            PickUpActivity.imageEntry(activity)
        }
    }

    fun startPickUpVideo(
        activity: Activity,
        callback: CopyManager.CopyCallback?
    ) {
        mPickUpHelper = PickUpHelper().setType(PickUpMediaEntity.VIDEO)
        CopyManager.getInstance().setCallback { success, entity ->
            callback?.onFinished(success,entity)
            CopyManager.getInstance().setCallback(null)
        }
        if (activity is AppCompatActivity){
            mPickUpHelper?.launch(activity)
        }else{
            PickUpActivity.videoEntry(activity)
        }
    }

    fun clear(){
        FileCopyHelper.getInstance().clear()
    }

    companion object {
        /**
         * Created on the first getInstance call and reused by every later call.
         */
        private var sInstance: PickUpMediaHolder? = null
        @JvmStatic
        fun getInstance(): PickUpMediaHolder {
            if (sInstance==null){
                sInstance = PickUpMediaHolder()
            }
            return sInstance!!
        }
    }
}
