/*
 * Process-wide singleton that passes the outcome of a media copy to one registered listener;
 * setCallback replaces any earlier listener, and notifyResult does nothing while none is set.
 */
package auth.u16gw.im.pick_up_media

class CopyManager private constructor() {
    companion object {
        private var sInstance: CopyManager? = null

        fun getInstance(): CopyManager {
            if (sInstance == null) {
                sInstance = CopyManager()
            }
            return sInstance!!
        }
    }

    private var sCallback: CopyCallback? = null

    fun setCallback(callback: CopyCallback?) {
        sCallback = callback
    }

    fun notifyResult(success: Boolean,mEntity: PickUpMediaEntity?) {
        sCallback?.onFinished(success,mEntity)
    }

    // 定义回调接口
    fun interface CopyCallback {
        fun onFinished(success: Boolean, mEntity: PickUpMediaEntity?)
    }
}
