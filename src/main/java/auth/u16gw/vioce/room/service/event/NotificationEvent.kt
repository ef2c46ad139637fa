/*
 * Keeps the state behind a voice room's ongoing foreground notification (room title, role, mute
 * flag, speaker flag and up to three recent messages) and rebuilds that notification from it
 * whenever something changes. The companion functions wrap each change in an Intent whose action
 * is one of the private action strings and hand it to VoiceRoomForegroundService.startIntent.
 * handleIntentAction, which receives the service itself as its context, matches those same
 * strings. The notification's buttons carry the same strings in PendingIntents aimed at that
 * service, so in-app callers and button taps share one handling path. Call onCreate before
 * onRunning, and call onDestroy to undo onRunning. A second, silent notification on its own
 * channel announces mic-queue requests.
 */
package auth.u16gw.vioce.room.service.event

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.IconCompat

import auth.u16gw.com.R
import auth.u16gw.com.base.apply.JssSpannableString
import auth.u16gw.vioce.room.VoiceRoomActivityListener
import auth.u16gw.vioce.room.helper.SoundUtils
import auth.u16gw.vioce.room.helper.VrFloatingTipManager
import auth.u16gw.vioce.room.service.NotificationClickActivity
import auth.u16gw.vioce.room.service.NotificationMsg
import auth.u16gw.vioce.room.service.VoiceRoomForegroundService

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils

import ikidou.reflect.TypeBuilder

/**
 * ServiceEvent is implemented by delegation to a ServiceEventImpl created for each
 * NotificationEvent, so every instance carries its own delegate state.
 */
class NotificationEvent : ServiceEvent by ServiceEventImpl(){
    
    companion object {
        private const val TAG = "NotificationEvent"
        private const val CHANNEL_ID = "voice_call_channel"
        private const val CHANNEL_NAME = "语音通话"
        /**
         * Notification ids and PendingIntent request codes live in separate spaces, so the 1001
         * here and the 1001 request code below don't collide. The same holds for
         * NOTIFICATION_MIC_ID and REQUEST_CODE_TOGGLE_VOLUME, which are both 1004.
         */
        private const val NOTIFICATION_ID = 1001
        private const val REQUEST_CODE_NOTIFICATION_CLICK = 1001
        /**
         * Only ROLE_BROADCASTER is checked anywhere below. Any other role value, including an
         * unknown one, is treated as audience.
         */
        const val ROLE_BROADCASTER = 1
        const val ROLE_AUDIENCE = 2
        // Action常量
        private const val ACTION_TOGGLE_VOLUME = "action.toggle_volume"
        /**
         * Unlike ACTION_TOGGLE_MUTE, this action passes the flag straight to the RTC layer. It
         * doesn't change isMuted and doesn't re-post the notification.
         */
        private const val ACTION_CODE_MUTE = "action.code.mute"
        private const val ACTION_TOGGLE_MUTE = "action.toggle_mute"
        private const val ACTION_HANG_UP = "action.hang_up"
        private const val ACTION_TOGGLE_MIC = "action.toggle_mic"  // 切换上麦状态Action
        private const val ACTION_RETURN_APP = "action.return_app"
        private const val ACTION_RETURN_ROOM_MSG = "action.return_room_msg"
        private const val ACTION_RETURN_ROOM_NAME = "action.return_room_name"
        private const val ACTION_RETURN_ROLE = "action.return_role"
        /**
         * Reapplies the stored isMuted to the service without changing it.
         */
        private const val ACTION_REST_MUTE = "action.rest_mute"
        private const val MSG_LIST = "msg_list"
        /**
         * Caps both how many incoming messages are read from one batch and how many are kept in
         * mLsMsg.
         */
        private const val MSG_MAX_COUNT = 3
        private const val ROOM_TITLE = "room_title"
        private const val IS_MUTED_KEY = "isMuted"
        private const val CURRENT_ROLE = "currentRole"
        private const val VOLUME = "mVolume"
        
        // 请求码常量（唯一标识每个 PendingIntent）
        private const val REQUEST_CODE_TOGGLE_VOLUME = 1004
        private const val REQUEST_CODE_TOGGLE_MUTE = 1003
        private const val REQUEST_CODE_HANG_UP = 1002
        private const val REQUEST_CODE_TOGGLE_MIC = 1005  // 切换上麦状态请求码
        private const val CHANNEL_MIC_ID = "mic_apply_channel"
        private const val CHANNEL_MIC_NAME = "麦序申请"
        private const val NOTIFICATION_MIC_ID = 1004

        /**
         * An empty title still goes to the service. The handler then keeps the previous title but
         * re-posts the notification anyway.
         */
        fun updateRoomInfo(context: Context, roomTitle: String = "") {
            VoiceRoomForegroundService.startIntent(context, VoiceRoomForegroundService.createIntent(context).apply {
                action = ACTION_RETURN_ROOM_NAME
                putExtra(ROOM_TITLE, roomTitle)
            })
        }

        /**
         * The list travels as a Gson JSON string extra. The ACTION_RETURN_ROOM_MSG branch parses
         * it back into NotificationMsg items.
         */
        fun startMsg(context: Context, mLs: List<NotificationMsg>) {
            VoiceRoomForegroundService.startIntent(context, VoiceRoomForegroundService.createIntent(context).apply {
                putExtra(MSG_LIST, GsonUtils.toJson(mLs))
                action = ACTION_RETURN_ROOM_MSG
            })
        }

        fun startMute(context: Context, mMute: Boolean) {
            VoiceRoomForegroundService.startIntent(context, VoiceRoomForegroundService.createIntent(context).apply {
                putExtra(IS_MUTED_KEY, mMute)
                action = ACTION_TOGGLE_MUTE
            })
        }

        /**
         * This is the only sender that checks VoiceRoomForegroundService.isRunning() first, so a
         * hang-up is sent only while the service reports running.
         */
        fun startHandUp(context: Context) {
            if (VoiceRoomForegroundService.isRunning()) {
                VoiceRoomForegroundService.startIntent(context, VoiceRoomForegroundService.createIntent(context).apply {
                    action = ACTION_HANG_UP
                })
            }
        }

        /**
         * Use this to set the RTC mute state without changing the notification's mute button.
         */
        fun startCodeMute(context: Context, mMute: Boolean) {
            VoiceRoomForegroundService.startIntent(context, VoiceRoomForegroundService.createIntent(context).apply {
                putExtra(IS_MUTED_KEY, mMute)
                action = ACTION_CODE_MUTE
            })
        }

        fun resetMute(context: Context) {
            VoiceRoomForegroundService.startIntent(context, VoiceRoomForegroundService.createIntent(context).apply {
                action = ACTION_REST_MUTE
            })
        }

        /**
         * true means the speaker is open. The handler stores the value as mVolumeOpen and flips
         * the speaker button's label and icon to match.
         */
        fun startOpenVolume(context: Context, mVolume: Boolean) {
            VoiceRoomForegroundService.startIntent(context, VoiceRoomForegroundService.createIntent(context).apply {
                putExtra(VOLUME, mVolume)
                action = ACTION_TOGGLE_VOLUME
            })
        }

        fun startRoleAudience(context: Context) {
            startRoleChange(context, ROLE_AUDIENCE)
        }

        fun startRoleHost(context: Context) {
            startRoleChange(context, ROLE_BROADCASTER)
        }

        /**
         * Any Int is forwarded unchecked. For example, passing 3 makes isHost false and hides the
         * host-only mute button, just as ROLE_AUDIENCE does.
         */
        fun startRoleChange(context: Context, currentRole: Int) {
            VoiceRoomForegroundService.startIntent(context, VoiceRoomForegroundService.createIntent(context).apply {
                putExtra(CURRENT_ROLE, currentRole)
                action = ACTION_RETURN_ROLE
            })
        }
    }
    
    /**
     * After every message is handled, this list holds at most MSG_MAX_COUNT entries, with the
     * oldest dropped first. When it's non-empty the expanded custom layout is shown.
     */
    private val mLsMsg = mutableListOf<NotificationMsg>()
    /**
     * Starts true, so the first speaker button offers to turn the speaker off.
     */
    private var mVolumeOpen = true
    fun isOpenVolume() = mVolumeOpen
    /**
     * Read from app resources when the object is constructed. Only a non-empty
     * ACTION_RETURN_ROOM_NAME title replaces it.
     */
    private var roomTitle: String = Utils.getApp().getString(R.string.vr_room_notification_title)

    private var currentRole = ROLE_AUDIENCE
    /**
     * Written only by the ACTION_TOGGLE_MUTE branch. It decides the host mute button's icon and
     * title and the inverted value that button sends.
     */
    var isMuted = false
        private set

    val isHost: Boolean
        get() = currentRole == ROLE_BROADCASTER

    /**
     * Stays null until onCreate runs. Until then notify and cancel call through it with ?. and do
     * nothing.
     */
    private var notificationManager: NotificationManager? = null
    /**
     * Created lazily by the first notifyMicApply call, together with the mic channel.
     */
    private var notificationMicApplyManager: NotificationManager? = null

    // 运行状态标记（避免重复注册）- 线程安全
    @Volatile
    private var isRunning = false
    
    // WakeLock 用于保持 CPU 运行
    private var wakeLock: android.os.PowerManager.WakeLock? = null
    
    // 屏幕广播接收器
    private var screenReceiverRegistered = false
    /**
     * Only logs screen on, off and user-present events. It changes no state.
     */
    private val screenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d(TAG, "屏幕状态: ${intent?.action}")
        }
    }
    
    /**
     * Must run before anything is posted, because it obtains notificationManager and creates the
     * channel that buildNotification's builder names.
     */
    fun onCreate(context: Context) {
        onCreateNotification(context)
        screenReceiverRegistered = false
    }
    
    // 创建通知渠道
    private fun onCreateNotification(context: Context) {
        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        createNotificationChannel()
    }
    // 创建通知渠道
    private fun createNotificationChannel() {
        // Channels exist only on Android O and later. If a channel with this id already exists,
        // createNotificationChannel updates only its name and description, so the sound, vibration
        // and importance set here apply at first creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = Utils.getApp().getString(R.string.vr_room_notification_des)
                setSound(null, null)
                enableVibration(false)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                setShowBadge(true)
                importance = NotificationManager.IMPORTANCE_HIGH
            }
            notificationManager?.createNotificationChannel(channel)
        }
    }
    
    // Service启动
    fun onRunning(context: Service) {
        // The first call promotes the service to the foreground, takes the wake lock and registers
        // the screen receiver. isRunning is set only after those steps, and later calls just
        // re-post the notification.
        if (!isRunning) {
            startAsForeground(context)
            // 1. 获取 WakeLock（防止 CPU 休眠）
            acquireWakeLock(context)
            // 2. 注册屏幕广播监听
            registerScreenReceiver(context)
            isRunning = true
        } else {
            // 更新通知
            notify(context)
        }
    }

    // 启动前台服务并显示通知
    fun startAsForeground(service: Service) {
        // On Android R and later the foreground service is declared with the microphone type.
        // Below R the two-argument startForeground is used, which has no type parameter.
        val notification = buildNotification(service)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            service.startForeground(
                NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // API 30-33：使用麦克风类型
            service.startForeground(
                NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
            )
        } else  {
            // 较低版本：直接启动前台服务
            service.startForeground(NOTIFICATION_ID, notification)
        } 
    }
    

    // 构建通知
    private fun buildNotification(context: Context): Notification {
        // 自定义通知布局
        val mRemoteViews = RemoteViews(AppUtils.getAppPackageName(), R.layout.voice_room_notification_layout).apply {
            // Clears both containers so that only the header and message rows added below appear
            // in the expanded view.
            removeAllViews(R.id.notification_main_container)
            removeAllViews(R.id.notification_main_header)
        }
        // 布局
        val mHeaderViews = RemoteViews(AppUtils.getAppPackageName(), R.layout.voice_room_notification_item_header)
        mHeaderViews.setTextViewText(R.id.mMsgTitle, Utils.getApp().getString(R.string.vr_room_notification_msg_title))
        // The sub-title is formatted with the message count. For example, two kept messages pass
        // "2".
        mHeaderViews.setTextViewText(R.id.mMsgSubTitle, Utils.getApp().getString(R.string.vr_room_notification_msg_sub_title, mLsMsg.size.toString()))
        mRemoteViews.addView(R.id.notification_main_header, mHeaderViews)
        mLsMsg.forEach {
            val mViews = RemoteViews(AppUtils.getAppPackageName(), R.layout.voice_room_notification_item_layout)
            // A message with a null icon hides the image view instead of leaving an empty slot.
            mViews.setViewVisibility(R.id.mMsgImg, if (it.icon == null) View.GONE else View.VISIBLE)
            it.icon?.let { res -> mViews.setImageViewResource(R.id.mMsgImg, res) }
            // Each row's text is "name:content". For example, name "A" and content "hi" give
            // "A:hi", and the result is passed through JssSpannableString together with the name
            // and the message's color.
            val mContent = "${it.name}:${it.content}"
            mViews.setTextViewText(R.id.mMsgTxt, JssSpannableString(context, mContent).first(it.name).textColorInt(it.color))
            mRemoteViews.addView(R.id.notification_main_container, mViews)
        }

        // 步骤3：构建通知Builder
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(this.roomTitle)
            .setContentText(Utils.getApp().getString(R.string.vr_room_notification_msg_content))
            .setSmallIcon(AppUtils.getAppIconId()) // 小图标必须设置
            .setOngoing(true)

        // 步骤4：添加点击跳转Intent
        val contentIntent = Intent(context, NotificationClickActivity::class.java).apply {
            // CLEAR_TOP together with SINGLE_TOP reuses an existing NotificationClickActivity
            // instead of stacking a new one.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("from_notification", true)
            putExtra("action", ACTION_RETURN_APP)
        }
        // Android 12 and later require every PendingIntent to declare its mutability, hence
        // FLAG_IMMUTABLE. FLAG_UPDATE_CURRENT refreshes the extras of an existing matching
        // PendingIntent.
        val contentPendingIntent = PendingIntent.getActivity(
            context,
            REQUEST_CODE_NOTIFICATION_CLICK,
            contentIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification =builder
            .setContentIntent(contentPendingIntent)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setOnlyAlertOnce(true)
        // With messages, the notification gets the custom expanded layout, a badge number equal to
        // the message count and the message category. Without messages it is categorized as a
        // call.
        if (mLsMsg.isNotEmpty()) {
            notification.setCustomBigContentView(mRemoteViews)
            notification.setStyle(NotificationCompat.DecoratedCustomViewStyle())
            notification.setNumber(mLsMsg.size)
            notification.setCategory(NotificationCompat.CATEGORY_MESSAGE)
        } else {
            notification.setCategory(NotificationCompat.CATEGORY_CALL)
        }
        // Null slots are skipped, so the buttons keep slot order but an audience member gets no
        // mute button.
        buildNotificationActions(context).forEach {
            it?.let { action ->
                notification.addAction(action)
            }
        }
        return notification.build()
    }

    private fun buildNotificationActions(context: Context): List<NotificationCompat.Action?> {
        // 主持人 ： 房间名称11、开启/关闭麦克风1、开启/关闭扬声器1、下麦/上麦1、退出
        // 观    众 : 房间名称1、开启/关闭扬声器1、取消申请或申请上麦1、退出1
        val mLsAction = arrayListOf<NotificationCompat.Action?>(null, null, null, null)
        // 0
        if (currentRole == ROLE_BROADCASTER) {
            // The icon and title describe the state a tap will switch to, and the intent carries
            // the inverted flag. For example, isMuted false shows the mic-off option and sends
            // IS_MUTED_KEY=true.
            val mIcon = IconCompat.createWithResource(context, if (isMuted) R.drawable.vr_room_noti_mic_on2 else R.drawable.vr_room_noti_mic_off2)
            val mTitle = if (isMuted) Utils.getApp().getString(R.string.vr_room_notification_on_mic) else Utils.getApp().getString(R.string.vr_room_notification_off_mic)
            val mIntent = Intent(context, VoiceRoomForegroundService::class.java).apply {
                action = ACTION_TOGGLE_MUTE
                putExtra(IS_MUTED_KEY, !isMuted) // 取反状态
            }
            val mPIntent = PendingIntent.getService(
                context,
                REQUEST_CODE_TOGGLE_MUTE,
                mIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            mLsAction[0] = NotificationCompat.Action.Builder(
                mIcon, mTitle, mPIntent
            ).build()
        }
        // 1
        val mIcon = IconCompat.createWithResource(context, if (mVolumeOpen)  R.drawable.vr_room_noti_vol_off2 else R.drawable.vr_room_noti_vol_on2)
        val mTitle = if (mVolumeOpen) Utils.getApp().getString(R.string.vr_room_notification_off_volume) else Utils.getApp().getString(R.string.vr_room_notification_on_volume)
        val mIntent = Intent(context, VoiceRoomForegroundService::class.java).apply {
            action = ACTION_TOGGLE_VOLUME
            putExtra(VOLUME, !mVolumeOpen) // 取反状态
        }
        val mPIntent = PendingIntent.getService(
            context,
            REQUEST_CODE_TOGGLE_VOLUME,
            mIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        mLsAction[1] = NotificationCompat.Action.Builder(
            mIcon, mTitle, mPIntent
        ).build()
        // 2
        // 麦序操作: 展示文字 + 图标（根据麦序状态）
        val mMicOperInfo = getService()?.mApiServiceEvent?.roomDetail?.let {
            IconCompat.createWithResource(context, getService()?.mMicStatus?.micStatus?.micStatusIconRes() ?: -1) to (getService()?.mMicStatus?.micStatus?.onMsg())
        }
        if (mMicOperInfo != null) {
            val mIcon2 = mMicOperInfo.first
            val mTitle2 = mMicOperInfo.second
            val mIntent2 = Intent(context, VoiceRoomForegroundService::class.java).apply {
                // No state travels in the extras. ACTION_TOGGLE_MIC simply calls requestMic on the
                // service.
                action = ACTION_TOGGLE_MIC
            }
            val mPIntent2 = PendingIntent.getService(
                context,
                REQUEST_CODE_TOGGLE_MIC,
                mIntent2,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            mLsAction[2] = NotificationCompat.Action.Builder(
                mIcon2, mTitle2, mPIntent2
            ).build()
        }
        // 3
        val mIcon3 = IconCompat.createWithResource(context, R.drawable.vr_room_noti_hand_up2)
        val mTitle3 = Utils.getApp().getString(R.string.vr_room_notification_ex)
        val mIntent3 = Intent(context, VoiceRoomForegroundService::class.java).apply {
            action = ACTION_HANG_UP
        }
        val mPIntent3 = PendingIntent.getService(
            context,
            REQUEST_CODE_HANG_UP,
            mIntent3,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        mLsAction[3] = NotificationCompat.Action.Builder(
            mIcon3, mTitle3, mPIntent3
        ).build()
        return mLsAction.toList()
    }
    
    // 更新通知
    fun notify(context: Context) {
        // While isRunning is false, the fields are still updated but nothing is posted. The first
        // onRunning call then shows the accumulated state through startAsForeground.
        if (isRunning) {
            notificationManager?.notify(NOTIFICATION_ID, buildNotification(context))
        }
    }
    
    // 取消通知
    fun cancel() {
        // Removes both the ongoing notification and any mic-request notification.
        notificationManager?.cancel(NOTIFICATION_ID)
        notificationMicApplyManager?.cancel(NOTIFICATION_MIC_ID)
    }

    fun handleIntentAction(intent: Intent?, context: VoiceRoomForegroundService) {
        // A null intent or an intent without an action is ignored.
        val action = intent?.action ?: return
        when (action) {
            ACTION_HANG_UP -> {
                // 退出房间
                Log.d(TAG, "通知栏：结束通话")
                context.exitRoom()
            }
            ACTION_TOGGLE_MUTE -> {
                // isMuted is stored before toggleMute runs and keeps the new value even when
                // toggleMute returns false. In that case only the re-post is skipped.
                isMuted = intent.getBooleanExtra(IS_MUTED_KEY, isMuted)
                if (context.toggleMute(isMuted)) {
                    notify(context)
                }
            }
            ACTION_CODE_MUTE -> {
                context.mRTCServiceEvent.setMuted(intent.getBooleanExtra(IS_MUTED_KEY, isMuted))
            }
            ACTION_TOGGLE_VOLUME -> {
                Log.d(TAG, "通知栏：切换扬声器")
                // A missing extra keeps the current value. The notification is re-posted whatever
                // toggleVolume does.
                mVolumeOpen = intent.getBooleanExtra(VOLUME, mVolumeOpen)
                Log.d(TAG, "通知栏：切换扬声器 $mVolumeOpen")
                context.toggleVolume(mVolumeOpen)
                notify(context)
            }
            ACTION_RETURN_ROLE -> {
                // A missing extra keeps the current role. Re-posting rebuilds the buttons, which
                // adds or removes the host mute button.
                currentRole = intent.getIntExtra(CURRENT_ROLE, currentRole)
                Log.d(TAG, "通知栏：角色切换 -> $currentRole")
                Log.d(TAG, "角色更新: ${if (currentRole == ROLE_BROADCASTER) "主播" else "观众"}")
                notify(context)
            }
            ACTION_REST_MUTE -> {
                // Sends the stored isMuted back to the service and re-posts only when toggleMute
                // returns true.
                if (context.toggleMute(isMuted)) {
                    notify(context)
                }
            }
            ACTION_RETURN_ROOM_NAME -> {
                // A missing extra becomes "", and an empty title leaves roomTitle unchanged.
                val title = intent.getStringExtra(ROOM_TITLE) ?: ""
                if (title.isNotEmpty()) {
                    this.roomTitle = title
                }
                notify(context)
            }
            ACTION_RETURN_ROOM_MSG -> {
                val msgList = intent.getStringExtra(MSG_LIST) ?: ""
                // Any exception from parsing or from the loop is caught and printed. Messages
                // added before the failure stay, and the notification isn't re-posted.
                try {
                    val ls = GsonUtils.fromJson<List<NotificationMsg>>(
                        msgList,
                        TypeBuilder.newInstance(List::class.java)
                            .beginSubType(NotificationMsg::class.java).endSubType().build()
                    )
                    // Take at most three incoming items, append each one and trim to the newest
                    // three. For example, with [a,b,c] stored and [d,e,f,g] received, g is never
                    // read, and the list goes [b,c,d], then [c,d,e], then [d,e,f].
                    ls.take(MSG_MAX_COUNT).forEach {
                        if (mLsMsg.size < MSG_MAX_COUNT) {
                            mLsMsg.add(it)
                        } else {
                            mLsMsg.add(mLsMsg.size, it)
                        }
                        mLsMsg.takeLast(MSG_MAX_COUNT).also {
                            val mTempLs = mutableListOf<NotificationMsg>()
                            it.forEach { msg ->
                                mTempLs.add(msg)
                            }
                            mLsMsg.clear()
                            mLsMsg.addAll(mTempLs)
                        }
                    }
                    notify(context)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            ACTION_TOGGLE_MIC -> {
                // 麦序申请/下麦
                context.requestMic()
            }
        }
    }

    // 获取 WakeLock（在 Service 中调用）
    private fun acquireWakeLock(context: Context) {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as android.os.PowerManager
        wakeLock = powerManager.newWakeLock(
            android.os.PowerManager.PARTIAL_WAKE_LOCK,
            "VoiceCall::WakeLock"
        ).apply {
            setReferenceCounted(false)
            // Partial means the CPU stays on but the screen can turn off. The timeout is
            // 30*60*1000 = 1,800,000 ms, so the system frees the lock after 30 minutes even
            // without releaseWakeLock. Because the lock isn't reference counted, one release frees
            // it.
            acquire(30 * 60 * 1000L)
        }
    }
    private fun releaseWakeLock() {
        wakeLock?.let {
            // The timeout may already have freed the lock, so release is attempted only while it
            // is held. The reference is cleared in both cases.
            if (it.isHeld) {
                it.release()
            }
            wakeLock = null
        }
    }
    /**
     * 注册屏幕状态广播
     */
    private fun registerScreenReceiver(context: Context) {
        // The flag stops a second registration of the same receiver. It is set before
        // registerReceiver runs.
        if (screenReceiverRegistered) {
            Log.w(TAG, "Screen receiver already registered, skip")
            return
        }
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_USER_PRESENT)
        }
        screenReceiverRegistered = true  // 先标记，防止竞态
        context.registerReceiver(screenReceiver, filter)
    }

    private fun unregisterReceiver(context: Context) {
        // unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered,
        // so this guard matters when onDestroy runs without a prior onRunning.
        if (!screenReceiverRegistered) {
            Log.w(TAG, "Screen receiver not registered, skip unregister")
            return
        }
        context.unregisterReceiver(screenReceiver)
        screenReceiverRegistered = false  // 注销后置为 false
    }
    
    fun onDestroy(context: Context) {
        // Clearing isRunning first makes any later notify call post nothing while teardown
        // proceeds. Teardown then passes null to updateService, releases the wake lock,
        // unregisters the receiver and removes both notifications.
        isRunning = false
        updateService(null) // 清除服务实例引用
        // 释放 WakeLock
        releaseWakeLock()
        // 注销屏幕广播
        unregisterReceiver(context)
        cancel()
    }
    fun notifyMicApply(context: Context, ls: List<String>) {
        // 检查当前Activity是否在前台实现VoiceRoomActivityListener接口
        val currentActivity = ActivityUtils.getTopActivity()
        // When the top activity implements VoiceRoomActivityListener, nothing happens: no sound,
        // tip or notification.
        if (currentActivity is VoiceRoomActivityListener) {
            return
        }


        // 应用不在前台，显示完整通知
        if (SoundUtils.getInstance().isOpen()) {
            SoundUtils.getInstance().playVoice(0)
        } else {
            SoundUtils.getInstance().setOpen(true)
            SoundUtils.getInstance().playVoice(0)
        }

        // 使用悬浮窗提示
        VrFloatingTipManager.getInstance().dismiss()
        // The previous floating tip is dismissed before the new one is shown. The sub-title joins
        // the first three names with commas and always appends an ellipsis. For example,
        // ["A","B","C","D"] lists A,B,C and drops D.
        VrFloatingTipManager.getInstance().show(
            title = "麥序申請通知",
            subTitle = "有${ls.take(3).joinToString(",")}...想申請上麥"
        )

        // 确保通知渠道已创建
        if (notificationMicApplyManager == null) {
            // The manager and the mic channel are created only the first time, because onDestroy
            // cancels through this manager but doesn't null it.
            notificationMicApplyManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    CHANNEL_MIC_ID,
                    CHANNEL_MIC_NAME,
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = "麥序申請通知"
                    setSound(null, null)
                    enableVibration(false)
                    lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                    setShowBadge(true)
                    importance = NotificationManager.IMPORTANCE_HIGH
                }
                notificationMicApplyManager?.createNotificationChannel(channel)
            }
        }

        // 显示系统通知（静音）
        notificationMicApplyManager?.notify(NOTIFICATION_MIC_ID, buildMicNotification(context, ls))
    }
    /**
     * The tap intent and request code match the main notification's, so both resolve to the same
     * PendingIntent. Auto-cancel removes this notification when it is tapped, and setSilent keeps
     * it from sounding.
     */
    private fun buildMicNotification(context: Context, ls: List<String>): Notification {
        val builder = NotificationCompat.Builder(context, CHANNEL_MIC_ID)
            .setContentTitle("上麥申請")
            .setContentText("有${ls.take(3).joinToString(",")}...想申請上麥")
            .setSmallIcon(AppUtils.getAppIconId())
            .setOngoing(true)

        // 添加点击跳转Intent
        val contentIntent = Intent(context, NotificationClickActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("from_notification", true)
            putExtra("action", ACTION_RETURN_APP)
        }
        val contentPendingIntent = PendingIntent.getActivity(
            context,
            REQUEST_CODE_NOTIFICATION_CLICK,
            contentIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        return builder
            .setContentIntent(contentPendingIntent)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setAutoCancel(true)
            .setSilent(true)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .build()
    }
}
