/*
 * Called by RequestCallbacks when a call fails without being cancelled.
 */
package auth.u16gw.com.base.net_work.callback

/**
 * 请求失败
 */
fun interface IFailure {
    fun onFailure()
}
