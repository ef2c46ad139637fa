/*
 * Relays copy results from CopyFileHelper to a single registered listener, held in a lazily
 * created shared instance.
 */
package com.example.my_media

import android.annotation.SuppressLint

class CopyManager private constructor() {

    companion object {

        @SuppressLint("StaticFieldLeak")
        private var instance: CopyManager? = null

        fun getInstance(): CopyManager {
            var mInstance = instance
            if (mInstance == null) {
                mInstance = CopyManager()
                instance = mInstance
            }
            return mInstance
        }
    }


    /**
     * Holds one listener at a time; setCallback replaces it and null detaches it.
     */
    private var callback: CopyCallback? = null

    fun setCallback(callback: CopyCallback?) {
        this.callback = callback
    }

    fun notifyResult(success: Boolean, mEntity: SelectorMediaEntity) {
        // With no listener set, the result is dropped.
        callback?.onFinished(success, mEntity)
    }

    interface CopyCallback {
        fun onFinished(success: Boolean, mEntity: SelectorMediaEntity)
    }


}
