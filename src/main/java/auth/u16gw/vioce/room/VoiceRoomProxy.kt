/*
 * Gives the voice-room panel the host fragment whose lifecycle it observes.
 */
package auth.u16gw.vioce.room

import androidx.fragment.app.Fragment

import auth.u16gw.com.base.gadgets.abs_view_holder.ContentViewProxy

interface VoiceRoomProxy : ContentViewProxy {
    fun onFragment(): Fragment?
}
