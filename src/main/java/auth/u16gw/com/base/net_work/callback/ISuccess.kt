/*
 * Delivers a decoded result, which may be null, e.g. when data is missing.
 */
package auth.u16gw.com.base.net_work.callback

/**
 * 成功回调
 */
fun interface ISuccess<T> {
    fun onSuccess(response: T?)
}
