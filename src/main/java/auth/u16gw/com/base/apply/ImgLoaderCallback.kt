package auth.u16gw.com.base.apply

/**
 * The outcome of an image load.
 */
interface ImgLoaderCallback {
    fun onSuccess()

    fun onError(e: Exception?)
}
