/*
 * Turns events from the voice room foreground service into LiveData and StateFlow state that the
 * room screen observes. handleDataEvent is the entry point: it handles toasts, refresh requests
 * and the mute and volume switches itself, and sends data payloads to handleEventModel, which
 * routes each payload by its type to a stream. Anything it does not match goes back to the
 * caller's callback. Mic changes pass through handleMicEntityEvent, where the tab id in mPageId
 * picks which list or count is updated, so the screen must keep mPageId current. initData seeds
 * the volume, mute and mic icon state from a bound service.
 */
package auth.u16gw.vioce.room.rooms

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import auth.u16gw.com.R
import auth.u16gw.com.base.apply.ToastView
import auth.u16gw.vioce.room.agora_sdk.VoiceRoomDetail
import auth.u16gw.vioce.room.rooms.panels.ChatRoomEntity
import auth.u16gw.vioce.room.rooms.panels.CurrentMicStatus
import auth.u16gw.vioce.room.rooms.panels.ImHistoryLoading
import auth.u16gw.vioce.room.rooms.panels.MicEntityData
import auth.u16gw.vioce.room.rooms.panels.MicEntityNumData
import auth.u16gw.vioce.room.service.VoiceRoomForegroundService
import auth.u16gw.vioce.room.service.event.model.ServiceActionRoomUpdateEvent
import auth.u16gw.vioce.room.service.event.model.ServiceEventAutoOffline
import auth.u16gw.vioce.room.service.event.model.ServiceEventRetract
import auth.u16gw.vioce.room.service.event.model.ServiceMicEntityEvent
import auth.u16gw.vioce.room.service.event.model.ServiceMicIconEvent
import auth.u16gw.vioce.room.service.event.model.ServiceOnlineUsersEvent
import auth.u16gw.vioce.room.service.event.model.ServiceRoomDetailEvent
import auth.u16gw.vioce.room.service.event.model.ServiceUserVolumeEvent
import auth.u16gw.vioce.room.service.event.model.VoiceRoomDataEvent
import com.blankj.utilcode.util.Utils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class VoiceRoomViewModel : ViewModel() {
    // 用户列表
    val mNum = MutableLiveData(MicEntityNumData(onMicNum = 0, micNum = 0))
    /**
     * These three list streams start as null. Each later value is either a refresh marker, posted
     * by refreshMicList for the visible tab, or a full user list, posted by handleEventModel and
     * handleMicEntityEvent.
     */
    val mMicUp = MutableLiveData<MicEntityData>(null)
    val mMicList = MutableLiveData<MicEntityData>(null)
    val mOnLine = MutableLiveData<MicEntityData>(null)

    // 音量扬声器
    val onVolume = MutableLiveData(true)
    val onMute = MutableLiveData(false)

    // 房间详情
    private val mRoomDetail =
        MutableStateFlow(ServiceRoomDetailEvent(roomDetail = null))
    val mRoomDetailV = mRoomDetail.asStateFlow()

    // 麦位类型
    private val mMicIconState = MutableStateFlow(
        ServiceMicIconEvent(CurrentMicStatus.primaryMicStatus())
    )
    /**
     * Starts from CurrentMicStatus.primaryMicStatus(), so the micStatus getter at the bottom has a
     * value before initData or any service event arrives.
     */
    val mMicIconStateFlow = mMicIconState.asStateFlow()

    // im消息相关
    private val mIMMsgData = MutableStateFlow<ChatRoomEntity?>(null)
    val mIMMsgDataFlow = mIMMsgData.asStateFlow()

    // 撤回消息
    private val mRetractChatId = MutableStateFlow<String?>(null)
    /**
     * Holds the last retracted chat id. A StateFlow drops a value equal to the one it holds, so
     * retracting the same id twice in a row reaches collectors only once.
     */
    val mRetractChatIdFlow = mRetractChatId.asStateFlow()


    // 设置音量
    private val mUserVolumeInfo = MutableStateFlow<ServiceUserVolumeEvent?>(
        null
    )
    val mUserVolumeInfoFlow = mUserVolumeInfo.asStateFlow()


    // 离线用户
    private val mOnOffline = MutableStateFlow<List<String>>(emptyList())
    /**
     * Each auto-offline payload replaces the whole uid list; the list is empty until the first one
     * arrives.
     */
    val mOnOfflineFlow = mOnOffline.asStateFlow()


    /**
     * 当前页面
     */
    var mPageId = 0

    /**
     * 是否绑定了服务
     */
    var isBound = false

    // 聊天加载历史记录
    val mImHistoryLoading =
        MutableLiveData(ImHistoryLoading(false, 0L))


    // 刷新麦列表
    fun refreshMicList() {
        // mPageId starts at 0, which matches none of the tab ids, so nothing is posted until the
        // screen sets it; only the visible tab's stream gets the refresh marker.
        when (mPageId) {
            R.id.mHodlingOnRb -> {
                mMicUp.postValue(MicEntityData(refresh = true))
            }

            R.id.mHodlingListRb -> {
                mMicList.postValue(MicEntityData(refresh = true))
            }

            R.id.mOnLineListRb -> {
                mOnLine.postValue(MicEntityData(refresh = true))
            }
        }
    }

    /**
     * 加载历史记录
     */
    fun notifyImHistoryLoading(loading: Boolean) {
        Log.d(TAG, "notifyImHistoryLoading")
        // postValue may be called off the main thread; the timestamp lets observers tell apart two
        // posts that carry the same loading flag.
        mImHistoryLoading.postValue(
            ImHistoryLoading(loading, System.currentTimeMillis())
        )
    }

    /**
     * 刷新房间详情
     */
    fun refreshRoomDetail(mDetail: VoiceRoomDetail?) {
        viewModelScope.launch {
            // Runs in viewModelScope, so nothing is emitted once the view model is cleared; a null
            // detail is sent as a null roomDetail.
            mRoomDetail.emit(
                ServiceRoomDetailEvent(
                    version = System.currentTimeMillis(),
                    roomDetail = mDetail?.newCopy()
                )
            )
        }
    }

    /**
     * Null is accepted and emitted inside the event, after which the micStatus getter reads null.
     */
    fun refreshMicIcon(micStatus: CurrentMicStatus?) {
        viewModelScope.launch {
            mMicIconState.emit(
                ServiceMicIconEvent(micStatus)
            )
        }
    }


    /**
     * Toasts, refresh requests and the mute and volume switches are handled here. Any other event
     * type goes back to the caller through callback, which must handle it.
     */
    fun handleDataEvent(
        event: VoiceRoomDataEvent,
        callback: (VoiceRoomDataEvent) -> Unit) {
        when (event) {
            is VoiceRoomDataEvent.VoiceRoomToast ->
                ToastView.toastInfo(Utils.getApp(), event.msg)

            is VoiceRoomDataEvent.VoiceRoomData<*> -> handleEventModel(event,callback)
            is VoiceRoomDataEvent.MicListRefresh -> refreshMicList()
            is VoiceRoomDataEvent.MuteToggle -> onMute.postValue(event.muted)
            is VoiceRoomDataEvent.VolumeToggle -> onVolume.postValue(event.volume)
            else -> callback.invoke(event)
        }
    }

    /**
     * Dispatches on the runtime type of the payload. Inside the launched blocks this@apply is
     * needed, because a bare this there is the CoroutineScope. A payload of no listed type passes
     * the whole wrapper, not the payload, to other.
     */
    private fun handleEventModel(dataEvent: VoiceRoomDataEvent.VoiceRoomData<*>,
                                  other: (VoiceRoomDataEvent) -> Unit) {
        dataEvent.data.apply {
            when(this){
                is VoiceRoomDetail -> refreshRoomDetail(this)
                is ServiceActionRoomUpdateEvent -> {
                    // One room update replaces all three lists and the counts together. For
                    // example, 2 mic users, 5 seat users and 40 online users post counts of 2, 5
                    // and 40.
                    mMicUp.postValue(
                        MicEntityData(
                            data = this.micUsers
                        )
                    )
                    mMicList.postValue(
                        MicEntityData(
                            data = this.seatUsers
                        )
                    )
                    mOnLine.postValue(
                        MicEntityData(
                            data = this.onlineUsers
                        )
                    )
                    mNum.postValue(
                        MicEntityNumData(
                            onMicNum = this.micUsers.size,
                            micNum = this.seatUsers.size,
                            onlineCount = this.onlineUsers.size)
                    )
                }
                is ServiceEventAutoOffline -> {
                    viewModelScope.launch {
                        mOnOffline.emit(this@apply.uids)
                    }
                }
                is ServiceUserVolumeEvent -> {
                    viewModelScope.launch {
                        mUserVolumeInfo.emit(
                            ServiceUserVolumeEvent(this@apply.volumes)
                        )
                    }
                }
                is ServiceEventRetract -> {
                    viewModelScope.launch {
                        mRetractChatId.emit(this@apply.chatId)
                    }
                }
                is ServiceOnlineUsersEvent -> {
                    // Only logs; no stream changes for this payload.
                    this.onlineUsers.forEach {
                        Log.d(TAG, "handleEventModel: $it")
                    }
                }

                // 监听麦位状态变化
                is ServiceMicEntityEvent -> {
                    handleMicEntityEvent(this)
                }

                is ServiceMicIconEvent -> {
                    refreshMicIcon(this.micStatus)
                }
                is ChatRoomEntity -> {
                    viewModelScope.launch {
                        mIMMsgData.emit(this@apply)
                    }
                }
                else -> other.invoke(dataEvent)
            }
        }
    }

    /**
     * Nothing happens when micEntity is null. The tab in mPageId decides which stream a change
     * goes to, and a "mic" command on either list tab returns early, skipping the isMicUp and
     * isMicApply checks.
     */
    private fun handleMicEntityEvent(e:ServiceMicEntityEvent){

        e.micEntity?.apply {
            val micEntity = this
            // On the holding-list tab a "mic" command shows seatEntity, not micEntity.
            val seatEntity = e.seatEntity

            Log.d(TAG, "onMicStateChanged: ${this.mCmdMsg}")
            Log.d(TAG, "onMicStateChanged :size ${this.users?.size}")
            if (mPageId == R.id.mHodlingListRb) {
                if (this.mCmdMsg?.mType == "mic") {
                    mMicList.postValue(
                        MicEntityData(
                            data = seatEntity?.users?.toList() ?: arrayListOf()
                        )
                    )
                    return
                }
                // This check does not exclude the next one: a command for which both isMicUp and
                // isMicApply return true updates both lists.
                if (this.mCmdMsg?.isMicUp() == true) {
                    mMicUp.postValue(
                        MicEntityData(
                            data = micEntity.users?.toList() ?: arrayListOf()
                        )
                    )
                }
                if (this.mCmdMsg?.isMicApply() == true) {
                    mMicList.postValue(
                        MicEntityData(
                            data = micEntity.users?.toList() ?: arrayListOf()
                        )
                    )
                }
            } else if (mPageId == R.id.mHodlingOnRb) {
                if (this.mCmdMsg?.mType == "mic") {
                    mMicUp.postValue(
                        MicEntityData(
                            data = micEntity.users?.toList() ?: arrayListOf()
                        )
                    )
                    return
                }
                if (this.mCmdMsg?.isMicUp() == true) {
                    mMicUp.postValue(
                        MicEntityData(
                            data = micEntity.users?.toList() ?: arrayListOf()
                        )
                    )
                }
                if (this.mCmdMsg?.isMicApply() == true) {
                    // Only micNum changes and the other counts are kept. It reads mNum.value,
                    // which lags behind a post not yet delivered to the main thread, and skips the
                    // update if the value is null.
                    mNum.value?.copy(
                        micNum = micEntity.users?.size ?: 0
                    )?.let {
                        mNum.postValue(it)
                    }
                }
            } else {
                // On any other tab only the count follows. For example, an apply command with 3
                // users sets micNum to 3.
                if (this.mCmdMsg?.isMicApply() == true) {
                    Log.d(TAG, "else : 麥序 ${this.users?.size}")
                    mNum.value?.copy(
                        micNum = this.users?.size ?: 0
                    )?.let {

                        mNum.postValue(it)
                    }
                }
            }
        }



    }

    fun initData(
        mService: VoiceRoomForegroundService?,
    ) {
        // With no service, null is posted to both flags.
        onVolume.postValue(
            mService?.mNotificationEvent?.isOpenVolume()
        )
        onMute.postValue(
            mService?.mNotificationEvent?.isMuted
        )
        refreshMicIcon(mService?.mMicStatus?.micStatus)
    }

    companion object{
       private const val TAG = "VoiceRoomViewModel"
    }




    /**
     * Reads the current value of the mic icon flow synchronously, without collecting.
     */
    val micStatus: CurrentMicStatus? get() {
        return mMicIconStateFlow.value.micStatus
    }





}
