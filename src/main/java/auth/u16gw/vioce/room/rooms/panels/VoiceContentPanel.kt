/*
 * Builds the voice-room content panel: it binds the header views, the tab group that picks which
 * list is shown, and the sound, speaker and mic buttons. It gets its room data and view model
 * through the IVoiceRoom proxy. While the fragment is at least STARTED, two flows drive it:
 * mic-state updates refresh the mic button and speaker icon, and room-detail updates render the
 * header and pass each heartbeat on for the mic and count handling. LiveData observers on the
 * fragment's view lifecycle keep the sound icon, speaker icon and tab counts current. Clicks
 * become service calls or notification events instead of changing the UI directly.
 */
package auth.u16gw.vioce.room.rooms.panels

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import auth.u16gw.com.R
import auth.u16gw.com.base.apply.ToastView
import auth.u16gw.com.base.apply.goneAlphaAnimation
import auth.u16gw.com.base.apply.hideSysUI
import auth.u16gw.com.base.apply.netUrl
import auth.u16gw.com.base.apply.visibleAlphaAnimation
import auth.u16gw.com.base.gadgets.abs_view_holder.AbsViewHolder
import auth.u16gw.com.base.gadgets.abs_view_holder.ViewHolderPanelView
import auth.u16gw.vioce.room.agora_sdk.VoiceRoomDetail
import auth.u16gw.vioce.room.helper.Heartbeat
import auth.u16gw.vioce.room.rooms.IVoiceRoom
import auth.u16gw.vioce.room.rooms.panels.sub.MicListPanel
import auth.u16gw.vioce.room.rooms.panels.sub.MicUpListPanel
import auth.u16gw.vioce.room.rooms.panels.sub.OnLineListPanel
import auth.u16gw.vioce.room.rooms.pop.VolumePopup
import auth.u16gw.vioce.room.service.event.NotificationEvent
import auth.u16gw.vioce.room.views.VRIconText

import com.blankj.utilcode.util.DebouncingUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupPosition
import com.lxj.xpopup.interfaces.SimpleCallback

import kotlinx.coroutines.launch

/**
 * Delegates IVoiceRoom to mProxy, so roomInfo, viewModel(), fragment() and service() all
 * resolve through it, and each can be null.
 */
class VoiceContentPanel(context: Context, mParentView: ViewGroup, private val mProxy: IVoiceRoom) :
    AbsViewHolder(context, mParentView), IVoiceRoom by mProxy {
    private var mContentPanel: ViewHolderPanelView? = null
    private var mTable: RadioGroup? = null
    private var mOnLineListRbV: RadioButton? = null
    private var mHodlingListRbv: RadioButton? = null
    private var mHodlingOnRb: RadioButton? = null
    private var mVolume: ImageView? = null
    private var mSound: ImageView? = null
    private var mSoundLine: View? = null
    private var mSpeakerStatus: ImageView? = null
    /**
     * mHoldingStatus and mHoldingStatusLoading are toggled as a pair: a mic request shows the
     * loading view, and the next mic-state emission swaps them back.
     */
    internal var mHoldingStatus: VRIconText? = null
    internal var mHoldingStatusLoading: View? = null
    /**
     * Non-null only while the volume popup is showing; showVolumePopup uses it as a guard and
     * onDismiss clears it.
     */
    private var mVolumePopup: VolumePopup? = null

    @SuppressLint("SetTextI18n")
    override fun initView() {
        mHodlingOnRb = mContentView?.findViewById(R.id.mHodlingOnRb)
        mContentPanel = mContentView?.findViewById(R.id.mContentPanel)
        mSoundLine = mContentView?.findViewById(R.id.mSoundLine)
        mVolume = mContentView?.findViewById(R.id.mVolume)
        mSound = mContentView?.findViewById(R.id.mSound)
        mSpeakerStatus = mContentView?.findViewById(R.id.mSpeakerStatus)
        mHodlingListRbv = mContentView?.findViewById(R.id.mHodlingListRb)
        mOnLineListRbV = mContentView?.findViewById(R.id.mOnLineListRb)
        mHoldingStatus = mContentView?.findViewById(R.id.mHoldingStatus)
        mHoldingStatusLoading = mContentView?.findViewById(R.id.mHoldingStatusLoading)
        /**
         * 设置列表动态切换内容
         */
        mOnLineListRbV?.setText(R.string.vr_in_room_on_line1)
        mHodlingListRbv?.setText(R.string.vr_in_room_in_hold1)
        mHodlingOnRb?.setText(R.string.vr_in_room_hold)
        addChildren()
        mTable = mContentView?.findViewById(R.id.mTable)
        mTable?.run {
            // Restores the tab chosen earlier in this room, or falls back to mHodlingOnRb on first
            // entry.
            check(roomInfo?.lastTableId ?: R.id.mHodlingOnRb)
        }
        mTable?.run {
            // The change listener is attached only after check(), so it does not fire for the
            // restored tab; the first list and mPageId are set here explicitly.
            val lastId = checkedRadioButtonId
            notifyListContent(lastId)
            viewModel()?.mPageId = lastId
        }
        mTable?.setOnCheckedChangeListener { _, checkedId ->
            roomInfo?.lastTableId = checkedId
            viewModel()?.mPageId = checkedId
            notifyListContent(checkedId)
        }
        val ids = intArrayOf(
            R.id.mExite,
            R.id.mSound,
            R.id.mSpeakerStatus,
            R.id.mHoldingStatus,
            R.id.mVolume
        )
        ids.forEach { id ->
            mContentView?.findViewById<View>(id)?.setOnClickListener {
                handleClick(it)
            }
        }
        // repeatOnLifecycle cancels both collectors when the fragment drops below STARTED and
        // restarts them when it returns. Each collect runs in its own child launch, because
        // collect suspends for as long as the flow runs and would block the second collector.
        fragment()?.lifecycleScope?.launch {
            fragment()?.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    //状态更新
                    viewModel()?.mMicIconStateFlow?.collect {
                        mHoldingStatus?.run {
                            text = it?.micStatus?.onMsg()
                        }
                        mHoldingStatus?.run {
                            setDrawableLeft(it?.micStatus?.micStatusIcon())
                        }
                        // Ends the loading state that the mHoldingStatus click started, whatever
                        // mic status arrived.
                        mHoldingStatus?.visibleAlphaAnimation(0L)
                        mHoldingStatusLoading?.goneAlphaAnimation(0L)
                        onSpeaker()
                    }
                }
                launch {
                    //状态更新
                    viewModel()?.mRoomDetailV?.collect {
                        Log.d(TAG, "mRoomDetailV: ")
                        renderRoomDetail(it?.roomDetail)
                        onSpeaker()
                        // One heartbeat feeds three steps in turn: the mic-apply check, the room
                        // counts and the auto-offline hook. A missing heartbeat reaches each step
                        // as null.
                        val heartbeat = it?.roomDetail?.mHeartbeat
                        notifyMicFromHeartbeat(heartbeat)
                        roomSummary(heartbeat)
                        autoOffline(heartbeat)
                    }
                }
            }
        }
        fragment()?.viewLifecycleOwner?.run {
            viewModel()?.onVolume?.observe(this) {
                handleSoundUi(it)
            }
            viewModel()?.onMute?.observe(this) {
                onSpeaker()
            }
            viewModel()?.mNum?.observe(this) {
                // A zero count uses the plain label, and any other count uses the formatted label.
                // For example, onMicNum = 3 gives vr_in_room_hold1 filled with "3".
                if (it.onMicNum == 0) {
                    mHodlingOnRb?.setText(R.string.vr_in_room_hold)
                } else {
                    mHodlingOnRb?.text =
                        mContext.getString(R.string.vr_in_room_hold1, it.onMicNum.toString())
                }
                if (it.micNum == 0) {
                    mHodlingListRbv?.text = mContext.getString(R.string.vr_in_room_in_hold1)
                } else {
                    mHodlingListRbv?.text =
                        mContext.getString(R.string.vr_in_room_in_hold, it.micNum.toString())
                }
                if (it.onlineCount == 0) {
                    mOnLineListRbV?.text = mContext.getString(R.string.vr_in_room_on_line1)
                } else {
                    mOnLineListRbV?.text =
                        mContext.getString(R.string.vr_in_room_on_line, it.onlineCount.toString())
                }
            }
        }
    }


    /**
     * Only swaps the sound icon; the open flag comes from the onVolume LiveData.
     */
    private fun handleSoundUi(open: Boolean) {
        if (!open) {
            Log.d(TAG, "handleSoundUi: mVolume 11")
            mSound?.setImageResource(R.drawable.vr_in_room_sound_close)
        } else {
            Log.d(TAG, "handleSoundUi: mVolume 23")
            mSound?.setImageResource(R.drawable.vr_in_room_sound_on)
        }
    }

    /**
     * The first matching case wins. Not on the mic shows the holding icon, a room-level mute shows
     * forbidden, a local mute shows closed, and otherwise it shows open. So a room mute hides the
     * local mute state.
     */
    private fun onSpeaker() {
        when {
            !isOnLive() -> {
                mSpeakerStatus?.setImageResource(R.drawable.vr_in_room_speaker_holding_under)
            }
            roomInfo?.onIsMute() == true -> {
                mSpeakerStatus?.setImageResource(R.drawable.vr_in_room_speaker_forbidden)
            }
            viewModel()?.onMute?.value == true -> {
                mSpeakerStatus?.setImageResource(R.drawable.vr_in_room_speaker_close)
            }
            else -> {
                mSpeakerStatus?.setImageResource(R.drawable.vr_in_room_speaker_open)
            }
        }
    }

    /**
     *提前进入，拿到数据后，UI刷新
     */

    private fun renderRoomDetail(detail: VoiceRoomDetail?) {
        if (detail == null) {
            // While detail is null, this retries every 800 ms with roomInfo from the proxy, and it
            // keeps rescheduling until roomInfo is non-null.
            mContentView?.postDelayed({
                renderRoomDetail(roomInfo)
            }, 800)
        } else {
            // Null fields are shown as empty strings rather than skipped, so stale text from an
            // earlier room is cleared.
            mContentView?.findViewById<ImageView>(R.id.mAvatar)?.netUrl(detail.channelLogo ?: "")
            mContentView?.findViewById<TextView>(R.id.mChanelName)?.text = detail.channelName ?: ""
            mContentView?.findViewById<TextView>(R.id.mRoomName)?.text = detail.roomName ?: ""
            mContentView?.findViewById<TextView>(R.id.mDes)?.text = detail.onAnnouncement()
        }
    }

    private fun handleClick(v: View) {
        when (v.id) {
            R.id.mExite -> {
                // The debounce check keeps a double tap from calling exitRoom twice.
                if (DebouncingUtils.isValid(v)) {
                    service()?.exitRoom()
                }
            }
            R.id.mSound -> {
                // Asks for the opposite of the current volume state, with null read as off, so the
                // first tap asks to turn sound on. The icon changes only when onVolume is updated
                // later.
                val state = !(viewModel()?.onVolume?.value ?: false)
                NotificationEvent.startOpenVolume(mContext, state)
            }
            /**
             * 麦管理状态
             */
            R.id.mSpeakerStatus -> {
                // Uses the same checks in the same order as onSpeaker, so the toast always matches
                // the icon: off the mic, then room mute, then a toggle of the local mute.
                if (DebouncingUtils.isValid(v)) {
                    when {
                        !isOnLive() -> {
                            ToastView.toastInfo(mContext, mContext.getString(R.string.vr_room_up_mic))
                        }
                        roomInfo?.onIsMute() == true -> {
                            ToastView.toastInfo(
                                mContext,
                                mContext.getString(R.string.vr_room_stop_voice_tip)
                            )
                        }
                        else -> {
                            val state = !(viewModel()?.onMute?.value ?: false)
                            NotificationEvent.startMute(mContext, state)
                        }
                    }
                }
            }
            R.id.mHoldingStatus -> {
                if (DebouncingUtils.isValid(v)) {
                    // Shows loading at once; the mMicIconStateFlow collector ends this state when
                    // a new mic status arrives.
                    mHoldingStatus?.goneAlphaAnimation(0L)
                    mHoldingStatusLoading?.visibleAlphaAnimation(0L)
                    service()?.requestMic()
                }
            }
            R.id.mVolume -> {
                showVolumePopup()
            }
        }
    }


    private fun isOnLive(): Boolean {
        // Returns false when the view model or micStatus is null, which counts as being off the
        // mic.
        return viewModel()?.micStatus?.micUp() == true
    }

    /**
     * 音量大小
     */
    private fun showVolumePopup() {
        // Keeps a second tap from stacking a new popup on the one already open.
        if (mVolumePopup != null) return
        mVolumePopup = VolumePopup(mContext).setOnProvider(this)
        XPopup.Builder(mContext)
            .hasShadowBg(false)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .popupPosition(PopupPosition.Top)
            .setPopupCallback(object : SimpleCallback() {

                override fun onDismiss(popupView: BasePopupView) {
                    super.onDismiss(popupView)
                    // After dismissal, sound is marked on only for a speaker volume above 0. A
                    // null service or event counts as 0, so with no service the icon shows sound
                    // closed. postValue lets the onVolume observer call handleSoundUi.
                    val voice = service()?.mRTCServiceEvent?.speakerVolume ?: 0
                    viewModel()?.onVolume?.postValue(voice > 0)
                    mContext?.hideSysUI()
                    // Clearing the reference lets the next tap open the popup again.
                    mVolumePopup = null
                }
            })
            .atView(mSoundLine)
            .asCustom(mVolumePopup)
            .show()
    }

    override fun getLayoutId() = R.layout.voice_room_in_room_voice_content_panel


    override fun layoutParams(): FrameLayout.LayoutParams {
        // Starts from the base params and makes the panel fill its parent, centered.
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * A one-shot flag, so addChildren adds a list at most once for each instance.
     */
    private var isAddChildren = false

    private fun addChildren() {
        if (!isAddChildren) {
            isAddChildren = true
        } else {
            return
        }
        // Picks the list panel from the checked tab and hosts it in mContentPanel, with the tab
        // group as the list's parent.
        when (mTable?.checkedRadioButtonId) {
            R.id.mHodlingOnRb -> {
                mTable?.let {
                    mContentPanel?.addViewHolderTable(this, MicUpListPanel(mContext, it))
                }
            }
            R.id.mHodlingListRb -> {
                mTable?.let {
                    mContentPanel?.addViewHolderTable(this, MicListPanel(mContext, it))
                }
            }
            R.id.mOnLineListRb -> {
                mTable?.let {
                    mContentPanel?.addViewHolderTable(this, OnLineListPanel(mContext, it))
                }
            }
        }
    }

    /**
     * Called on the first load and on every tab change. Each call builds a fresh list panel for
     * the chosen tab, with mContentPanel as its parent, and ids matching no tab are ignored.
     */
    private fun notifyListContent(checkedId: Int) {
        if (checkedId == R.id.mHodlingOnRb) {
            mContentPanel?.run {
                mContentPanel?.addViewHolderTable(
                    this@VoiceContentPanel,
                    MicUpListPanel(mContext, this)
                )
            }
        } else if (checkedId == R.id.mHodlingListRb) {
            mContentPanel?.run {
                mContentPanel?.addViewHolderTable(
                    this@VoiceContentPanel,
                    MicListPanel(mContext, this)
                )
            }
        } else if (checkedId == R.id.mOnLineListRb) {
            mContentPanel?.run {
                mContentPanel?.addViewHolderTable(
                    this@VoiceContentPanel,
                    OnLineListPanel(mContext, this)
                )
            }
        }

    }


    /**
     * 麦处理
     */
    internal fun notifyMicFromHeartbeat(heartbeat: Heartbeat?) {
        heartbeat?.run {
            // Acts only when the mic state is not synced and the server status means an
            // application is pending. The status is converted with toString, so a null status is
            // checked as "null". The posted data moves the mic list into its apply state.
            if (micSync?.isSync != true && CurrentMicStatus.isMicApply(micSync?.serverStatus.toString())) {
                viewModel()?.mMicList?.postValue(MicEntityData(isApplyState = true))
            }
        }
    }


    /**
     * 房间统计
     */

    internal fun roomSummary(heartbeat: Heartbeat?) {
        // Missing summary fields become 0, so the tab labels fall back to their plain text.
        val onlineCount = heartbeat?.roomSummary?.onlineCount ?: 0
        val micCount = heartbeat?.roomSummary?.micCount ?: 0
        val seatCount = heartbeat?.roomSummary?.seatCount ?: 0
        // Posts the counts that the mNum observer turns into tab labels, then asks the view model
        // to refresh the mic list.
        viewModel()?.mNum?.postValue(MicEntityNumData(seatCount, micCount, onlineCount))
        viewModel()?.refreshMicList()
    }

    /**
     * Receives each heartbeat from the room-detail collector after the counts are updated; nothing
     * is done with it here.
     */
    private fun autoOffline(heartbeat: Heartbeat?) {
    }

    companion object {
        private const val TAG = "VoiceContentPanel"
    }
}
