/*
 * Receives FileImageView's loading signal and its one-item upload result list.
 */
package auth.u16gw.com.neck.view

interface FileImageViewCallback {

    fun onShowLoading()
    fun onResult(ls: List<String>)
}
