/*
 * Keeps a voice-room session alive as an Android service and exposes room actions to the rest of
 * the app. onCreate publishes the instance through a static weak reference and hands it to each
 * event object. Room methods then coordinate those objects: enterRoom, then operateRoom for IM and
 * RTC joining, then exitRoom to tear everything down. Results reach a single weakly held page
 * callback as VoiceRoomDataEvent values through dispatchEvent.
 */
package auth.u16gw.vioce.room.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import android.util.Log
import auth.u16gw.com.R
import auth.u16gw.vioce.room.agora_sdk.VoiceRoomHelper
import auth.u16gw.vioce.room.helper.SoundUtils
import auth.u16gw.vioce.room.service.event.ApiServiceEvent
import auth.u16gw.vioce.room.service.event.HeartbeatServiceEvent
import auth.u16gw.vioce.room.service.event.IMMsgServiceEvent
import auth.u16gw.vioce.room.service.event.IMServiceEvent
import auth.u16gw.vioce.room.service.event.MicStatusServiceEvent
import auth.u16gw.vioce.room.service.event.NotificationEvent
import auth.u16gw.vioce.room.service.event.RTCServiceEvent
import auth.u16gw.vioce.room.service.event.RtcEngineEventHandlerServiceEvent
import auth.u16gw.vioce.room.service.event.ServerRequestFailedRecoverEvent
import auth.u16gw.vioce.room.service.event.model.VoiceRoomDataEvent
import com.blankj.utilcode.util.Utils
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

/**
 * 语音房前台Service
 * 对外提供简洁的API，管理Service生命周期
 * 对内通过 拆分的多个事件进行管理
 * 事件广播采用Callback的方式回调给外部
 */
class VoiceRoomForegroundService : Service() {

    companion object {
        private const val TAG = "VoiceCallFgService"

        /**
         * Set in onCreate and cleared in onDestroy. It is weak, so this static field does not keep
         * a destroyed service reachable, and volatile, so other threads see each update.
         */
        @Volatile private var serviceRef: WeakReference<VoiceRoomForegroundService>? = null

        fun createIntent(context: Context) = Intent(context, VoiceRoomForegroundService::class.java)

        fun getInstance(): VoiceRoomForegroundService? = serviceRef?.get()

        /**
         * True only while the referenced instance is still reachable, normally between onCreate
         * and onDestroy.
         */
        fun isRunning(): Boolean = serviceRef?.get() != null

        /**
         * On API 26 and later the platform expects the started service to call startForeground
         * shortly afterwards.
         */
        fun startIntent(context: Context,intent: Intent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, VoiceRoomForegroundService::class.java))
        }

    }

    /**
     * For in-process binding, onBind returns a new LocalBinder each time, and every one hands back
     * this same instance.
     */
    inner class LocalBinder : Binder() {
        fun getService(): VoiceRoomForegroundService = this@VoiceRoomForegroundService
    }


    val mNotificationEvent = NotificationEvent()
    val mApiServiceEvent = ApiServiceEvent()
    val mIMServiceEvent = IMServiceEvent()
    val mRTCServiceEvent = RTCServiceEvent()
    val mRtcEngineEvent = RtcEngineEventHandlerServiceEvent()
    val mHeartbeatServiceEvent = HeartbeatServiceEvent()
    val mMicStatus = MicStatusServiceEvent()
    val mIMMsgServiceEvent = IMMsgServiceEvent()
    val mRecoverEvent = ServerRequestFailedRecoverEvent()


    /**
     * Only one callback is held at a time, so registering replaces the previous one. When the page
     * has been collected, events are only logged and then dropped.
     */
    private var callback: WeakReference<ServiceCallback>? = null
    private val isExiting = AtomicBoolean(false)

    interface ServiceCallback {
        fun onDataEvent(event: VoiceRoomDataEvent)
    }

    fun registerCallback(cb: ServiceCallback) {
        callback = WeakReference(cb)
    }

    /**
     * Runs the callback synchronously on the caller's thread. When exitRoom runs from
     * onTaskRemoved, RoomExit is therefore delivered on that background thread.
     */
    fun dispatchEvent(event: VoiceRoomDataEvent) {
        callback?.get()?.onDataEvent(event) ?: run {
            Log.d(TAG, "dispatchEvent: callback is null")
        }
    }

    fun unregisterCallback() {
        callback?.clear()
        callback = null
    }



    override fun onCreate() {
        super.onCreate()
        // serviceRef is set before the event objects receive the service, so getInstance already
        // returns this instance while they are being set up.
        SoundUtils.getInstance().initPool(this)
        serviceRef = WeakReference(this)
        mNotificationEvent.onCreate(this)
        mIMServiceEvent.onCreate(this)

        mNotificationEvent.updateService(this)
        mRtcEngineEvent.updateService(this)
        mIMMsgServiceEvent.updateService(this)
        mApiServiceEvent.updateService(this)
        mIMServiceEvent.updateService(this)
        mRTCServiceEvent.updateService(this)
        mHeartbeatServiceEvent.updateService(this)
        mMicStatus.updateService(this)
        mIMMsgServiceEvent.updateService(this)
        // The recover event starts here, and both exitRoom and onDestroy stop it.
        mRecoverEvent.start()
        Log.d(TAG, "前台服务已创建")
    }

    override fun onBind(intent: Intent?): IBinder? {
        return LocalBinder()
    }



    /**
     * Every start request goes through notification handling. With START_STICKY the system may
     * recreate the service after killing it and pass a null intent here.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        mNotificationEvent.handleIntentAction(intent,this)
        mNotificationEvent.onRunning(this)
        return START_STICKY
    }

    /**
     * onDestroy does not call exitRoom; apart from clearing the reference, it only stops the
     * recover event.
     */
    override fun onDestroy() {
        super.onDestroy()
        serviceRef?.clear()
        serviceRef = null
        mRecoverEvent.stop()
        Log.d(TAG, "前台服务已销毁")
    }


    /**
     * isExiting is never reset and is set atomically, so one service instance runs this at most
     * once, even if onTaskRemoved's thread and a page call it together.
     */
    fun exitRoom(notifyPage: Boolean = true) {
        // isExiting is never reset, so later calls on this instance return at once. Because the
        // flag is checked-and-set as one atomic step, two callers racing here cannot both proceed.
        if (!isExiting.compareAndSet(false, true)) return
        mIMServiceEvent.leaveGroup()
        mNotificationEvent.onDestroy(this)

        mApiServiceEvent.leaveRoom()
        mRTCServiceEvent.leaveChannel()
        mHeartbeatServiceEvent.stop()

        mRecoverEvent.stop()


        mIMMsgServiceEvent.exit()
        mRtcEngineEvent.exit()
        mMicStatus.exit()

        VoiceRoomHelper.getInstance().setEnter(false)

        // Passing notifyPage as false tears the room down without sending RoomExit to the page.
        if (notifyPage) {
            dispatchEvent(VoiceRoomDataEvent.RoomExit)
        }

        // Removes the notification. stopSelf then leads to onDestroy, which clears serviceRef.
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }



     /**
      * Stores the room id and then asks for the room detail; nothing is joined until operateRoom
      * is called.
      */
     fun enterRoom(roomId:String){
         mApiServiceEvent.roomDetailId(roomId)
         mApiServiceEvent.requireRoomDetail()
   }

    fun operateRoom(){
        // The heartbeat starts before the operate request, and it is only stopped in exitRoom.
        // operateRoom falls back to an empty id and name when roomDetail is null.
        mHeartbeatServiceEvent.start()
        mApiServiceEvent.operateRoom {
            val roomId = mApiServiceEvent.roomDetail?.roomId ?:""
            val roomName =  mApiServiceEvent.roomDetail?.roomName ?:""
            mIMServiceEvent.enterRoom(roomId, roomName, this) {
                mApiServiceEvent.joinSuccess()
                (mRTCServiceEvent.isInChannel() || mRTCServiceEvent.joinChannel(mApiServiceEvent.roomDetail, mRtcEngineEvent.onEngineEventHandler())).apply {
                    if(this) {
                        mNotificationEvent.notify(this@VoiceRoomForegroundService)
                        dispatchEvent(VoiceRoomDataEvent.RoomJoined(roomId))
                    }
                }
            }
        }
    }



    fun toggleVolume(isOpen: Boolean) {
        // The event is always sent. For example, isOpen=false sets volume 0 and sends
        // VolumeToggle(false).
        val volume = if(isOpen) RTCServiceEvent.VOLUME_MAX else 0
        mRTCServiceEvent.speakerVolume(volume)
        dispatchEvent(VoiceRoomDataEvent.VolumeToggle(isOpen))
    }

    fun toggleMute(isMuted: Boolean):Boolean{
        // Returns true only when a detail exists and onIsMute() is false; in that case the
        // requested state is applied. Otherwise the mic is forced muted, a toast is sent and false
        // is returned. For example, isMuted=false while onIsMute() is true keeps the mic muted and
        // returns false.
        return mApiServiceEvent.roomDetail?.let{
            if(it.onIsMute()){
                mRTCServiceEvent.setMuted(true)
                dispatchEvent(VoiceRoomDataEvent.MuteToggle(true))
                dispatchEvent(VoiceRoomDataEvent.VoiceRoomToast(Utils.getApp().getString(R.string.vr_room_be_mute)))
                return@let false
            }else{
                mRTCServiceEvent.setMuted(isMuted)
                dispatchEvent(VoiceRoomDataEvent.MuteToggle(isMuted))
                return@let true
            }
        } ?: run {
            mRTCServiceEvent.setMuted(true)
            dispatchEvent(VoiceRoomDataEvent.MuteToggle(true))
            dispatchEvent(VoiceRoomDataEvent.VoiceRoomToast(Utils.getApp().getString(R.string.vr_room_be_mute)))
            false
        }

    }


    override fun onTaskRemoved(rootIntent: Intent?) {
        Log.d(TAG, "应用任务被移除，结束语音通话")
        // 执行清理逻辑
        thread(start = true) {
            exitRoom()
        }
        SystemClock.sleep(300)
        super.onTaskRemoved(rootIntent)

    }


    fun requestMic(){
        val mic = mMicStatus.micStatus.operateIng()
        val detail = mApiServiceEvent.roomDetail
        // Owners and admins send only the mic operation. Members add "1" only when the operation
        // is "up". Any other role, or a null detail, sends nothing.
        if(detail?.isOw() == true || detail?.isAdmin() ==true){
            mMicStatus.requestMic(mic)
        }else if(detail?.isMember() == true){
            if("up" == mic){
                mMicStatus.requestMic(mic,"1")
            }else{
                mMicStatus.requestMic(mic)
            }
        }
    }


}
