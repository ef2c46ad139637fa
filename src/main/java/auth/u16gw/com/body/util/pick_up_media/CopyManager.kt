package auth.u16gw.com.body.util.pick_up_media

/**
 * The chat picker's CopyManager under this package: the one callback it holds gets the copied
 * media of either picker.
 */
class CopyManager private constructor() {

    companion object {
        private var sInstance: CopyManager? = null

        @JvmStatic
        fun getInstance(): CopyManager = sInstance ?: CopyManager().also { sInstance = it }
    }

    fun setCallback(callback: CopyCallback?) {
        auth.u16gw.im.pick_up_media.CopyManager.getInstance().setCallback(callback)
    }

    fun interface CopyCallback : auth.u16gw.im.pick_up_media.CopyManager.CopyCallback
}
