/*
 * A shared entry point that starts an image or video pick and sends the copy result to the
 * caller's callback. Each start call builds a new SelectorHelper with the matching type and
 * installs a one-shot CopyManager callback. It then launches the picker directly from an
 * AppCompatActivity, or otherwise goes through SelectorActivity.
 */
package com.example.my_media

import android.app.Activity

import androidx.appcompat.app.AppCompatActivity

class SelectorMediaHolder private constructor() {

    /**PickUpHelper*/
    private var mSelectorHelper: SelectorHelper? = null

    companion object {
        /**
         * Created on the first getInstance call and reused afterwards.
         */
        private var sInstance: SelectorMediaHolder? = null

        @JvmStatic
        fun getInstance(): SelectorMediaHolder =
            sInstance ?: SelectorMediaHolder().also { sInstance = it }
    }

    /**
     * Null until a start method has run. After that it returns the helper from the latest call.
     */
    val selectorHelper: SelectorHelper?
        get() {
            return mSelectorHelper
        }


    fun startPickUpImage(activity: Activity, callback: CopyManager.CopyCallback?) {
        mSelectorHelper = SelectorHelper()
            .setType(SelectorMediaEntity.IMAGE)
        CopyManager.getInstance().setCallback(object : CopyManager.CopyCallback {
            override fun onFinished(success: Boolean, mEntity: SelectorMediaEntity) {
                callback?.onFinished(success, mEntity)
                // Removes itself after the first result, so the caller is told once per pick.
                CopyManager.getInstance().setCallback(null)
            }
        })
        if (activity is AppCompatActivity) {
            mSelectorHelper?.launch(activity)
        } else {
            // SelectorHelper.launch needs an AppCompatActivity, so any other Activity goes through
            // SelectorActivity.
            SelectorActivity.imageEntry(activity)
        }
    }

    fun startPickUpVideo(activity: Activity, callback: CopyManager.CopyCallback?) {
        mSelectorHelper = SelectorHelper()
            .setType(SelectorMediaEntity.VIDEO)
        CopyManager.getInstance().setCallback(object : CopyManager.CopyCallback {
            override fun onFinished(success: Boolean, mEntity: SelectorMediaEntity) {
                callback?.onFinished(success, mEntity)
                CopyManager.getInstance().setCallback(null)
            }
        })
        if (activity is AppCompatActivity) {
            mSelectorHelper?.launch(activity)
        } else {
            SelectorActivity.videoEntry(activity)
        }
    }

    /**
     * Delegates clean-up to CopyFileHelper. Neither the helper nor the callback is reset here.
     */
    fun clear() {
        CopyFileHelper.getInstance()
            .clear()
    }


}
