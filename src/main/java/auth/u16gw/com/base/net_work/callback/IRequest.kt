/*
 * Start and end hooks; RequestCallbacks calls onRequestEnd only from onFailure.
 */
package auth.u16gw.com.base.net_work.callback

/**
 * 请求开始-结束
 */
interface IRequest {
    fun onRequestStart()
    fun onRequestEnd()
}
