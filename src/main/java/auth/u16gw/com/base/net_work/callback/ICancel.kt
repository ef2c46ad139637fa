/*
 * Invoked by RequestCallbacks when a call failed because it was cancelled.
 */
package auth.u16gw.com.base.net_work.callback

interface ICancel {
    fun onCancel()
}
