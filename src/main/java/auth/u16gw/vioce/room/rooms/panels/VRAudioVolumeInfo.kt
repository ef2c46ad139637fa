/*
 * Carries one user's volume reading, voice-activity flag and pitch.
 */
package auth.u16gw.vioce.room.rooms.panels

data class VRAudioVolumeInfo(
    var uid: Int,
    var volume: Int,
    var vad: Int,
    var voicePitch: Float,
) {
    /**
     * True only when volume is positive and vad equals 1.
     */
    val isTalking: Boolean
        get() = volume > 0 && vad == 1

    companion object {
        const val TAG = "AudioVolumeInfo"
    }
}
