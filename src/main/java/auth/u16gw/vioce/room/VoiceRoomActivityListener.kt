/*
 * Declares a single callback, onReInto, for an implementing class to provide.
 */
package auth.u16gw.vioce.room

interface VoiceRoomActivityListener {
    fun onReInto()
}
