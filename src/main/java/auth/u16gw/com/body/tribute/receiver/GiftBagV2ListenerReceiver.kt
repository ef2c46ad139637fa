/*
 * Callback contract that receives each forwarded broadcast with its context and intent.
 */
package auth.u16gw.com.body.tribute.receiver

import android.content.Context
import android.content.Intent

interface GiftBagV2ListenerReceiver {
    fun onListenerReceiver(mContext: Context, mIntent: Intent)
}
