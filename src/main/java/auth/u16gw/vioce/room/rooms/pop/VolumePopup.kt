/*
 * An anchored popup with two seek bars, one for the room's RTC microphone volume and one for its
 * speaker volume. In onCreate, the current volumes are scaled to a 0–100 progress. When the room
 * detail reports mute, the microphone row is hidden and its bar gets no listener.
 * onProgressChanged scales progress back and calls the matching setter. setOnProvider must come
 * before onCreate.
 */
package auth.u16gw.vioce.room.rooms.pop

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import auth.u16gw.com.R
import auth.u16gw.vioce.room.rooms.IVoiceRoom
import auth.u16gw.vioce.room.service.event.RTCServiceEvent
import com.lxj.xpopup.core.AttachPopupView

class VolumePopup(
    context: Context
) : AttachPopupView(
    context
), SeekBar.OnSeekBarChangeListener {

    private var mProvider: IVoiceRoom? = null
    fun setOnProvider(provider: IVoiceRoom): VolumePopup {
        mProvider = provider
        return this
    }

    private var mSpeckerL: View? = null
    private var mTip: TextView? = null
    private var mSpecker: SeekBar? = null
    private var mSoundSpecker: SeekBar? = null

    override fun onCreate() {
        super.onCreate()

        mSpeckerL = findViewById<View>(R.id.mSpeckerL)
        mTip = findViewById<TextView>(R.id.mTip)
        mSoundSpecker = findViewById<SeekBar>(R.id.mSoundSpecker)
        mSpecker = findViewById<SeekBar>(R.id.mSpecker)
        mSpecker?.progress =
            (100 * 1f * (mProvider?.service()?.mRTCServiceEvent?.microphoneVolume ?: 0) / RTCServiceEvent.VOLUME_MAX).toInt()
        mSoundSpecker?.progress =
            (100 * 1f * (mProvider?.service()?.mRTCServiceEvent?.speakerVolume ?: 0) / RTCServiceEvent.VOLUME_MAX).toInt()

        val roomDetail = mProvider?.service()?.mApiServiceEvent?.roomDetail
        // A null room detail counts as not muted.
        if (roomDetail?.onIsMute() ?: false) {
            mTip?.visibility = View.VISIBLE
            mSpeckerL?.visibility = View.GONE
            // Muted rooms can still adjust speaker volume, but the microphone bar sends nothing.
            mSpecker?.setOnSeekBarChangeListener(null)
            mSoundSpecker?.setOnSeekBarChangeListener(this)
        } else {
            mSpeckerL?.visibility = View.VISIBLE
            mSpecker?.setOnSeekBarChangeListener(this)
            mSoundSpecker?.setOnSeekBarChangeListener(this)
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.vr_room_volume_pop
    }

    override fun getPopupWidth(): Int {
        return convertDpToPixel(174f).toInt()
    }

    override fun getPopupHeight(): Int {
        return convertDpToPixel(100F).toInt()
    }

    /**
     * This converts dp to pixels using the device density. At density 2, the 174 dp width becomes
     * 348 px.
     */
    private fun convertDpToPixel(dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics
        )
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress maps back to volume as VOLUME_MAX × progress / 100, truncated. fromUser is
        // ignored, so any progress change on a listened bar is sent.
        val volume = (RTCServiceEvent.VOLUME_MAX * (progress / 100.0f)).toInt()
        if (seekBar == mSpecker) {
            mProvider?.service()?.mRTCServiceEvent?.microphoneVolume(volume)
        } else if (seekBar == mSoundSpecker) {
            mProvider?.service()?.mRTCServiceEvent?.speakerVolume(volume)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onDismiss() {
        super.onDismiss()
        // Clearing the provider makes later progress events no-ops.
        mProvider = null
    }
}
