/*
 * A BroadcastReceiver that forwards each intent it receives to one optional listener. Registering
 * it with getIntentFilter limits it to the LOGIN_OVER_MORE_FINISH action.
 */
package auth.u16gw.com.body.ring_up.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class LogInFinishReceiver: BroadcastReceiver() {

    companion object{
        public const val  LOGIN_OVER_MORE_FINISH = "login_over_more_finish"

        public fun getIntentFilter():IntentFilter {
            val intentFilter = IntentFilter()
            intentFilter.addAction(LOGIN_OVER_MORE_FINISH)
            return intentFilter
        }
    }

    private var mListenerReceiver: LogInFinishListenerReceiver?= null

    public fun setListenerReceiver(mListenerReceiver: LogInFinishListenerReceiver?) {
        this.mListenerReceiver = mListenerReceiver
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // With no listener set, the intent is dropped.
        mListenerReceiver?.onLogInIntent(intent)
    }

}
