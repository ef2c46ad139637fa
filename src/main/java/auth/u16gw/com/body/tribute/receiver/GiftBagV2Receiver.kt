/*
 * Relays broadcasts to a single replaceable listener. The companion builds a filter for the two
 * action constants, and each received intent is passed on unchanged with its context.
 */
package auth.u16gw.com.body.tribute.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class GiftBagV2Receiver : BroadcastReceiver() {

    /**
     * Only one listener is held at a time; setting another replaces it, and passing null detaches
     * it.
     */
    private var listenerReceiver: GiftBagV2ListenerReceiver? = null

    fun setListenerReceiver(mListenerReceiver: GiftBagV2ListenerReceiver?) {
        this.listenerReceiver = mListenerReceiver
    }

    override fun onReceive(mContext: Context, mIntent: Intent) {
        // With no listener set, the broadcast is dropped.
        listenerReceiver?.onListenerReceiver(mContext, mIntent)
    }

    companion object {
        const val GIFT_BAG_V2_RESULT: String = "GiftBagV2Result"

        //Action
        const val USER_INFO_OUT_TOKEN: String = "user_out_of_token"
        const val PAGE_INFO_OVER_MORE: String = "page_info_over_more"

        /**
         * GIFT_BAG_V2_RESULT is not added here, so this filter does not match it.
         */
        fun getIntentFilter(): IntentFilter {
            val mFilter = IntentFilter()
            mFilter.addAction(USER_INFO_OUT_TOKEN)
            mFilter.addAction(PAGE_INFO_OVER_MORE)
            return mFilter
        }
    }
}
