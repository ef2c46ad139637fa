/*
 * Runs the voice room screen by binding to VoiceRoomForegroundService, which pushes room events
 * back through the ServiceCallback interface. onCreate must store the room id in VoiceRoomHelper
 * first, because the service connection enters whatever room the helper holds. Each event is moved
 * to the UI thread. RoomExit is handled here; other events go through the shared
 * VoiceRoomViewModel and then update the loading layout. The two content panels are attached once,
 * after the enter animation. Leaving either pops this fragment or restarts the host activity.
 */
package auth.u16gw.vioce.room.rooms

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import auth.u16gw.com.R
import auth.u16gw.com.base.JPlayBaseFragment
import auth.u16gw.com.base.apply.hideSysUI
import auth.u16gw.com.base.gadgets.abs_view_holder.ViewHolderPanelView
import auth.u16gw.com.base.gadgets.loading_layout.LoadingLayout
import auth.u16gw.vioce.room.agora_sdk.VoiceRoomDetail
import auth.u16gw.vioce.room.agora_sdk.VoiceRoomHelper
import auth.u16gw.vioce.room.rooms.panels.RoomChatPanel
import auth.u16gw.vioce.room.rooms.panels.VoiceContentPanel
import auth.u16gw.vioce.room.rooms.pop.UserInfoOwPop
import auth.u16gw.vioce.room.service.VoiceRoomForegroundService
import auth.u16gw.vioce.room.service.event.NotificationEvent
import auth.u16gw.vioce.room.service.event.model.VoiceRoomDataEvent
import com.blankj.utilcode.util.ServiceUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

class VoiceRoomFragment : JPlayBaseFragment(),
    VoiceRoomViewProxy, VoiceRoomForegroundService.ServiceCallback {

    companion object {
        private const val TAG = "VoiceRoomFragment"
        /**
         * An empty id falls back to the room id VoiceRoomHelper already holds, so the "id"
         * argument is only empty when the helper's id is too.
         */
        fun newInstance(id: String = ""): VoiceRoomFragment {
            val fragment = VoiceRoomFragment()
            val args = bundleOf("id" to id.ifEmpty { VoiceRoomHelper.getInstance().aboutRoomId() })
            fragment.arguments = args
            return fragment
        }
    }

    private val mViewModel by viewModels<VoiceRoomViewModel>()
    private var mForegroundService: VoiceRoomForegroundService? = null
    /**
     * Keeps addChildren from attaching a second copy of each panel to its placeholder.
     */
    private var isAddChildren: Boolean = false

    private var mVoiceContent: VoiceContentPanel? = null
    private var mVoiceContentPlace: ViewHolderPanelView? = null
    private var mRoomChatPanel: RoomChatPanel? = null
    private var mRoomChatPanelPlace: ViewHolderPanelView? = null
    private var mLoading: LoadingLayout? = null
    private var mPopup: BasePopupView? = null

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // This cast only holds for the service's LocalBinder. Any other binder type makes it
            // throw ClassCastException.
            val binder = service as VoiceRoomForegroundService.LocalBinder
            mForegroundService = binder.getService()
            Log.d(TAG, "onServiceConnected: ") // 注册回调
            // The callback is registered and the ViewModel gets the service before enterRoom runs,
            // so events caused by entering the room can reach onDataEvent.
            registerServiceCallback()
            mViewModel.isBound = true
            viewModel()?.initData(mForegroundService)
            // This reads the helper's room id, which onCreate set from the fragment arguments.
            mForegroundService?.enterRoom(VoiceRoomHelper.getInstance().aboutRoomId())
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Clearing isBound here means onDestroy will neither unregister nor unbind once the
            // service has gone away.
            mForegroundService = null
            mViewModel.isBound = false
        }
    }


    private fun registerServiceCallback() {
        mForegroundService?.registerCallback(this)
        Log.d(TAG, "registerServiceCallback: callback registered")
    }


    // 事件处理分发
    override fun onDataEvent(event: VoiceRoomDataEvent) {
        // The service can call this from any thread. runOnUiThread keeps the view and ViewModel
        // updates below on the main thread.
        _mActivity.runOnUiThread {
            this.handleDataEvent(event)
        }
    }

    private fun handleDataEvent(event: VoiceRoomDataEvent) {
        // RoomExit skips the ViewModel entirely. Every other event goes through the ViewModel, and
        // its lambda sends VoiceRoomData wrappers and plain events to separate handlers.
        if (event is VoiceRoomDataEvent.RoomExit) {
            exit()
            return
        }
        viewModel()?.handleDataEvent(event) {
            if (event is VoiceRoomDataEvent.VoiceRoomData<*>) {
                this.handleModelDataEvent(event)
            } else {
                this.handleEvent(event)
            }
        }

    }

    private fun handleEvent(event: VoiceRoomDataEvent) {
        // Only RoomJoined has an effect: it reveals the room content and asks the ViewModel to
        // start loading chat history. All other plain events are ignored.
        when (event) {
            is VoiceRoomDataEvent.RoomJoined -> {
                Log.d(TAG, "RoomJoined: ")
                mLoading?.showContent()
                viewModel()?.notifyImHistoryLoading(true)
            }

            else -> {

            }
        }
    }

    private fun handleModelDataEvent(event: VoiceRoomDataEvent.VoiceRoomData<*>) {

        // Only a RoomJoinError payload acts. Its retry listener switches back to the loading view
        // and then calls the error's retry, if that retry is present. The error message is shown
        // before the error view.
        when (event.data) {
            is VoiceRoomDataEvent.RoomJoinError -> {
                Log.d(TAG, "RoomJoinError: ")
                mLoading?.setMRetryListener {
                    mLoading?.showLoading()
                    event.data.retry?.invoke()
                }
                mLoading?.setErrorText(event.data.msg)
                mLoading?.showError()
            }

            else -> {

            }
        }


    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setMSuperBackPressedSupport(true)
        NotificationEvent.updateRoomInfo(_mActivity)
        val id = VoiceRoomHelper.getInstance().aboutRoomId()
        // getString falls back to the helper's id only when the key is missing or null. An empty
        // "id" is never stored, because newInstance replaces empty ids.
        VoiceRoomHelper.getInstance().setRoomId(arguments?.getString("id", id) ?: id)

    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mLoading = view.findViewById<LoadingLayout>(R.id.mLoading)
        mVoiceContentPlace = view.findViewById(R.id.mVoiceContent)
        mRoomChatPanelPlace = view.findViewById(R.id.mRoomChatPanel)
        // The error layout is inflated lazily. Its exit button is wired in the inflate listener,
        // so it works whenever the error view first appears.
        mLoading?.setMErrorResId(R.layout.vr_room_layout_error)
        mLoading?.setOnErrorInflateListener(object : LoadingLayout.OnInflateListener {
            override fun onInflate(inflated: View?) {
                Log.d(TAG, "handleClick: onInflate")
                inflated?.findViewById<View?>(R.id.mVoiceMeoExite)?.apply {
                    setOnClickListener {
                        Log.d(TAG, "handleClick: onInflate ww")
                        exit()
                    }
                }

            }
        })
        // isBound lives in the ViewModel, so it survives view recreation and avoids binding the
        // same connection twice. It is set with the bind, so onDestroy unbinds a connection that
        // has not connected yet.
        if (!mViewModel.isBound) {
            ServiceUtils.bindService(Intent(_mActivity, VoiceRoomForegroundService::class.java), connection, Context.BIND_AUTO_CREATE)
            mViewModel.isBound = true
        }
    }


    private fun addChildren() {
        if (!isAddChildren) {
            isAddChildren = true
            // Each panel is built only if its placeholder exists in the layout. Both panels
            // receive this fragment as their VoiceRoomViewProxy.
            mVoiceContentPlace?.let { place ->
                mVoiceContent = VoiceContentPanel(requireContext(), place, this@VoiceRoomFragment)
                mVoiceContentPlace?.addViewHolder(this@VoiceRoomFragment, mVoiceContent!!)
            }
            mRoomChatPanelPlace?.let { place ->
                mRoomChatPanel = RoomChatPanel(requireContext(), place, this@VoiceRoomFragment)
                mRoomChatPanelPlace?.addViewHolder(this@VoiceRoomFragment, mRoomChatPanel!!)
            }
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The panels are plain view holders that no saved state restores, so a restored
        // fragment adds them as a fresh one does.
        addChildren()
    }

    override fun getLayoutId(): Int {
        return R.layout.voice_room_in_room_fragment
    }

    override val roomInfo: VoiceRoomDetail? get() {
        // This stays null until the service has connected and its API event holder has a room
        // detail.
        return mForegroundService?.mApiServiceEvent?.roomDetail
    }

    override fun viewModel(): VoiceRoomViewModel? {
        return mViewModel
    }

    override fun fragment(): Fragment {
        return this
    }

    override fun service(): VoiceRoomForegroundService? {
        return mForegroundService
    }

    override fun exit() {
        // This tells the service to leave the room (with false) before navigating. If the service
        // is not connected yet, only the navigation runs.
        mForegroundService?.exitRoom(false)
        popToFormer()
    }

    override fun showUserPopup(uid: String, mType: String, chatId: String) {
        // Only one user popup can exist at a time. The dismiss callback clears mPopup, which lets
        // the next call show one.
        if (mPopup != null) return
        Log.d(TAG, "showUserPopup chatId: $chatId")
        Log.d(TAG, "showUserPopup uid: $uid")
        Log.d(TAG, "showUserPopup mType: $mType")
        mPopup = UserInfoOwPop(_mActivity)
            .setMicEntity(uid, mType, chatId)
            .setOnProvider(this)

        XPopup.Builder(_mActivity)
            .setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView?) {
                    super.onDismiss(popupView)
                    // Dismissing the popup hides the system bars again, since the popup is built
                    // without status or navigation bars.
                    _mActivity.hideSysUI()
                    mPopup = null
                }
            })
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .asCustom(mPopup)
            .show()
    }


    private fun popToFormer() {
        val supportFragmentManager = _mActivity.supportFragmentManager
        val backStackEntryCount = supportFragmentManager.backStackEntryCount
        Log.d(TAG, "inExite: backStackEntryCount $backStackEntryCount")
        // A count above one means this fragment was pushed over another in the same activity, so
        // popping is enough to go back.
        if (backStackEntryCount > 1) {
            pop()
        } else { // 是从activity进来的  那么跳转出去
            val intent: Intent? = _mActivity.intent
            intent?.let {
                // The activity's own intent is relaunched with the ROOM_VOICE extra and
                // NEW_TASK|CLEAR_TOP. The activity finishes before the restart, and both
                // transitions are set to 0 so no animation plays. If there is no intent, the
                // activity just finishes.
                intent.putExtra(VoiceRoomHelper.ROOM_VOICE, 99)
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
                _mActivity.finish()
                _mActivity.overridePendingTransition(0, 0)
                _mActivity.startActivity(intent)
                _mActivity.overridePendingTransition(0, 0)
            } ?: _mActivity.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The callback is unregistered before unbinding, so the service drops its reference to
        // this fragment. Resetting isBound lets a new instance bind again.
        if (mViewModel.isBound) {
            mForegroundService?.unregisterCallback()
            ServiceUtils.unbindService(connection)
            mViewModel.isBound = false
        }
    }

    /**
     * The chat panel gets the first chance to consume back; otherwise back finishes the activity
     * directly without calling exit().
     */
    override fun onBackPressedSupport(): Boolean {
        // When the chat panel does not consume back, the activity finishes without exitRoom. This
        // skips popToFormer's back-stack handling.
        if (mRoomChatPanel?.onBackPressedSupport() == true) {
            return true
        }
        _mActivity.finish()
        return true
    }
}
