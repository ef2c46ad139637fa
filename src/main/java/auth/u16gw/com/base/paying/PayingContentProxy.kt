/*
 * Adds payment hooks to ContentViewProxy: a nullable PlayingParam source, a service hand-off, a
 * status-and-message result callback, and payDeals.
 */
package auth.u16gw.com.base.paying

import auth.u16gw.com.base.bean.play_param.PlayingParam
import auth.u16gw.com.base.gadgets.abs_view_holder.ContentViewProxy

interface PayingContentProxy : ContentViewProxy {

    fun getPayingParams(): PlayingParam?

    fun toService()

    fun onResult(notifyStatus: Boolean, msg: String)

    fun payDeals()
}
