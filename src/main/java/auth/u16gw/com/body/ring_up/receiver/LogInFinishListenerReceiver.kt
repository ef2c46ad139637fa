/*
 * LogInFinishReceiver hands each received intent, which may be null, to this listener unchanged.
 */
package auth.u16gw.com.body.ring_up.receiver

import android.content.Intent

public interface LogInFinishListenerReceiver {
    fun onLogInIntent(intent: Intent?)
}
