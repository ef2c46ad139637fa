/*
 * Builds the voice-room tab: a channel list plus a room-list area that shows either a password
 * panel or a room panel for the selected channel. A channel click calls notifyUi, which adds a new
 * sub-panel to the room-list container. After the password panel reports an updated channel,
 * notifyUi runs again, so a room panel can follow once the channel no longer needs a password. The
 * panel observes its host fragment's lifecycle through VoiceRoomProxy. Entering a room sets the id
 * on VoiceRoomHelper and passes a new VoiceRoomFragment to mIntoFragment.
 */
package auth.u16gw.vioce.room

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import auth.u16gw.com.R
import auth.u16gw.com.base.JPlayBaseFragment
import auth.u16gw.com.base.gadgets.abs_view_holder.AbsViewHolder
import auth.u16gw.com.base.gadgets.abs_view_holder.ViewHolderContentView
import auth.u16gw.com.base.gadgets.abs_view_holder.ViewHolderPanelView
import auth.u16gw.vioce.room.agora_sdk.VoiceRoomHelper
import auth.u16gw.vioce.room.rooms.VoiceRoomFragment
import auth.u16gw.vioce.room.views.DecoGradientView

class VoiceRoomPanel(context: Context, mParentView: ViewGroup) : AbsViewHolder(context, mParentView) {
    private val TAG = "VoiceRoomPanel"
    /**
     * Guards initLoading so channels load only on the first ON_RESUME, not on every later resume.
     */
    private var isInitLoading = false
    private var mContentFrame: DecoGradientView? = null
    private var mChanelListPanel: VoiceRoomSubChanelPanel? = null
    private var mRoomListPanel: ViewHolderPanelView? = null

    override fun initView() {
        mContentFrame = mContentView?.findViewById(R.id.mContentFrame)
        val mChanelListContent: ViewHolderPanelView? = mContentView?.findViewById(R.id.mChanelListContent)
        mRoomListPanel = mContentView?.findViewById(R.id.mRoomListPanel)
        mRoomListPanel?.let {
            // The empty panel fills the room-list area until a channel click adds a real
            // sub-panel.
            VoiceRoomEmptyPanel(mContext, it).addToParent(this)
        }
        mChanelListContent?.let {
            mChanelListPanel = VoiceRoomSubChanelPanel(mContext, it)
            // Every channel click rebuilds the room-list area for the newly selected item.
            mChanelListPanel?.onItemClicks = { notifyUi() }
            mChanelListPanel?.addToParent(this)
        }
    }

    // Password-protected channels show the password panel, others show the room list
    private fun notifyUi() {
        // A null selection or a null isPassword falls through to the room panel branch.
        if (mChanelListPanel?.getItem()?.isPassword == true) {
            mRoomListPanel?.let {
                VoiceRoomSubPwdPanel(mContext,it).apply {
                    // Passed as a lambda so the sub-panel reads the current selection each time,
                    // not a copy from creation time.
                    chanelItem = { mChanelListPanel?.getItem() }
                    // Refreshes the channel row, then re-evaluates the branch so the room list can
                    // replace this panel.
                    upDateChanelItem = {
                        mChanelListPanel?.notifyItem(it)
                        this@VoiceRoomPanel.notifyUi()
                    }
                }.also {
                    // Each call adds a fresh panel instance to the room-list container.
                    mRoomListPanel?.addViewHolderTable(this, it)
                }
            }
        } else {
            mRoomListPanel?.let {
                VoiceRoomSubRoomPanel(mContext, it).apply {
                    chanelItem = { mChanelListPanel?.getItem() }
                    upDateChanelItem = { mChanelListPanel?.notifyItem(it) }
                    onItemClick = { this@VoiceRoomPanel.intoRoom(it) }
                }.also {
                    mRoomListPanel?.addViewHolderTable(this, it)
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.voice_room_main_fragment
    /**
     * 初始化
     */
    fun initLoading() {
        if(!isInitLoading) {
            isInitLoading = true
            mChanelListPanel?.onChanelList()
        }
    }

    /**
     * Unlike initLoading, this reloads the channel list on every call.
     */
    fun loading() {
        mChanelListPanel?.onChanelList()
    }

    private fun intoRoom(item: RoomInfo?) {
        // A null item gives an empty room id to both the helper and the new fragment.
        VoiceRoomHelper.getInstance().setRoomId(item?.roomId ?: "")
        mIntoFragment(onVoiceRoomFragment(item?.roomId ?: ""))
    }

    override fun addObserver() {
        // Nothing is observed unless the content view's proxy is a VoiceRoomProxy that returns a
        // fragment.
        onVoiceRoomProxy()?.onFragment()?.lifecycle?.addObserver(this)
    }

    override fun removeObserver() {
        onVoiceRoomProxy()?.onFragment()?.lifecycle?.removeObserver(this)
    }

    fun start() {
        mContentFrame?.start()
    }

    fun stop() {
        mContentFrame?.stop()
    }

    override fun enterInAnim(mPreView: ViewHolderContentView?) {
        mContentView?.visibility = View.VISIBLE
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        super.onStateChanged(source, event)
        Log.d(TAG, "onStateChanged: ${event.name}")
        when(event) {
            Lifecycle.Event.ON_RESUME -> {
                initLoading()
            }
            Lifecycle.Event.ON_DESTROY -> {
                // Detaches the panel once its host fragment is destroyed.
                removeFromParent()
            }
            else -> {

            }
        }
    }

    private fun onVoiceRoomProxy(): VoiceRoomProxy? =
        (mContentView?.mCurrentProxy as? VoiceRoomProxy)

    /**
     * The default does nothing, so the host must set it for room clicks to open a fragment.
     */
    var mIntoFragment: (JPlayBaseFragment) -> Unit = {}

    companion object {
        fun layoutFrame(): Int = R.layout.main_voice_room_main_fragment

        fun layoutFrameId(): Int = R.id.mVoiceContent

        fun icon(): Int = R.drawable.voice_room_tab_selector

        fun title(): Int = R.string.voice_room_tab_title

        fun newInstance(context: Context,  mParentView: ViewGroup): VoiceRoomPanel = VoiceRoomPanel(context, mParentView)

        /**
         * With the default, the fragment is created with an empty room id.
         */
        fun onVoiceRoomFragment(id: String = ""): JPlayBaseFragment =
            VoiceRoomFragment.newInstance(id)
    }
}
