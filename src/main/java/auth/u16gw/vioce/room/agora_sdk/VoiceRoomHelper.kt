/*
 * Holds voice-room state for the whole process in one lazily created instance: the app id, the
 * activity to return to, the last mic position, permission and entry flags, and the room id.
 * Callers write these through setters and read them back later. aboutRoomId depends on both
 * setRoomId and setEnter. The class also maps role strings to resources and builds and checks the
 * runtime permission list for the current SDK level. A session ends by sending a hang-up through
 * NotificationEvent, and onTerminate destroys the RtcEngine.
 */
package auth.u16gw.vioce.room.agora_sdk

import android.Manifest.permission.ACCESS_NOTIFICATION_POLICY
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.FOREGROUND_SERVICE
import android.Manifest.permission.FOREGROUND_SERVICE_MICROPHONE
import android.Manifest.permission.POST_NOTIFICATIONS
import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import auth.u16gw.com.R
import auth.u16gw.vioce.room.LastChanelPos
import auth.u16gw.vioce.room.service.VoiceRoomForegroundService
import auth.u16gw.vioce.room.service.event.NotificationEvent
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import io.agora.rtc2.RtcEngine
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/**
 * 语音房初始化实体
 */
class VoiceRoomHelper private constructor(){


    //appId
    private var mAppId : String = ""
    //在那个activity上显示
    private var mActivityClazz: Class<out Activity>? = null
    //记录上个麦位
    private var mLastChanelPos: LastChanelPos? = null
    //权限是否允许
    private var isPermissionsAllowed = false
    //从进入房间到退出才赋值
    private var roomId : String = ""
    //是否进入过房间
    private var isEnter: Boolean = false


    companion object{
        private const val TAG = "VoiceRoomInitHelper"
        private var mInstance: VoiceRoomHelper? = null
        /**
         * Creates the instance on the first call and returns that same instance on every later
         * call.
         */
        fun getInstance(): VoiceRoomHelper {
            if (mInstance == null) {
                mInstance =
                    VoiceRoomHelper()
            }
            return mInstance!!
        }

        const val ROOM_VOICE = "Room_Voice"
    }



    /**
     * Only the app id is stored here. getAppId returns it, and it stays empty until this method
     * runs.
     */
    fun onInit(context:Context,appId:String){
        mAppId = appId
    }

    fun getAppId(): String {
        return mAppId
    }

    /**
     * Ends the session with the application context from Utils.getApp, so callers need no context
     * of their own.
     */
    fun exit(){
        endSession(Utils.getApp())
    }

    /**
     * Returns the shorter screen side whatever the orientation, e.g. 1080 for a 1080x2400 screen.
     */
    fun onScreenHeight(): Int {
        return min(ScreenUtils.getScreenHeight(),ScreenUtils.getScreenWidth())
    }

    /**
     * Returns the longer screen side, e.g. 2400 for a 1080x2400 screen in either orientation.
     */
    fun onScreenWidth(): Int {
        return max(ScreenUtils.getScreenHeight(),ScreenUtils.getScreenWidth())
    }
    /**
     * 关闭语音房会话
     */
    fun endSession(context: Context) {
       //退出服务和房间，结束通知
       // On the main thread (a logout) the room is left at once, so its quit goes out before the session is cleared
       val service = VoiceRoomForegroundService.getInstance()
       if (service != null && ThreadUtils.isMainThread()) service.exitRoom() else NotificationEvent.startHandUp(context)
    }


    //终止agora_sdk
    fun onTerminate(){
        //agora_sdk释放
        RtcEngine.destroy()
    }


    //获取房间唯一id
    fun aboutRoomId() : String{
        // A stored id is hidden until setEnter(true) has been called. While isEnter is false this
        // returns an empty string.
        return if (isEnter){
            roomId
        }else{
            ""
        }
    }

    //设置房间唯一id
    fun setRoomId(roomId:String) {
        this.roomId = roomId
    }



    //用于展现房间成员身份对应图标
    fun onRole(role:String):Int{
        // Roles are lowercased with the default locale first, so "OW" and "ow" give the same icon.
        // Unknown roles get the audience icon, the same as "member".
        return when(role.lowercase(Locale.getDefault())){
            "ow" -> R.drawable.voice_room_role_author_icon
            "member" ->  R.drawable.voice_room_role_aud_icon
            "admin" -> R.drawable.voice_room_role_manager_icon
            else -> R.drawable.voice_room_role_aud_icon
        }
    }

    fun onRoleColor(role:String):Int{
        // Uses the same role keys as onRole. An unknown role falls back to the member green
        // colour.
        return when(role.lowercase(Locale.getDefault())){
            "ow" -> R.color.voice_room_purple_2
            "member" ->  R.color.voice_room_green_1
            "admin" ->R.color.voice_room_yellow
            else -> R.color.voice_room_green_1
        }
    }

    fun onLastChanelPos(pos: LastChanelPos?){
        mLastChanelPos = pos
    }

    /**
     * Returns the last position passed in, or null if none has been set.
     */
    fun onLastChanelPos() = mLastChanelPos


    /**
     * This flag only holds what a caller sets. checkPermissions does not update it.
     */
    fun isPermissionsAllowed() = isPermissionsAllowed
    fun setPermissionsAllowed(isPermissionsAllowed:Boolean){
        this.isPermissionsAllowed = isPermissionsAllowed
    }


    /**
     * isEnter controls whether aboutRoomId exposes the stored room id.
     */
    fun isEnter() = isEnter
    fun setEnter(isEnter:Boolean){
        this.isEnter = isEnter
    }

    /**
     * 检查权限
     */
    fun checkPermissions(context: Context): Boolean {
        // Stops at the first permission that is not granted. It returns true only when every entry
        // from getRequiredPermissions is granted.
        val requirePermissions = getRequiredPermissions()
        for (permission in requirePermissions) {
            if (ContextCompat.checkSelfPermission(context, permission) !=
                PackageManager.PERMISSION_GRANTED
            ) return false
        }
        return true
    }

    /**
     * 获取权限集合
     */
    fun getRequiredPermissions(): Array<String> {
        // RECORD_AUDIO is always included. Android 12 adds phone, Bluetooth, foreground-service
        // and notification-policy permissions. Android 13 adds POST_NOTIFICATIONS, and Android 14
        // adds FOREGROUND_SERVICE_MICROPHONE.
        val list = mutableListOf<String>()
        list.add(RECORD_AUDIO)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            list.add(RECORD_AUDIO)
            list.add(READ_PHONE_STATE)
            list.add(BLUETOOTH_CONNECT)
            list.add(FOREGROUND_SERVICE)
            list.add(ACCESS_NOTIFICATION_POLICY)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            list.add(POST_NOTIFICATIONS)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            list.add(FOREGROUND_SERVICE_MICROPHONE)
        }
        return list.toTypedArray()
    }


    /**
     * Returns null until popToActivity has been called.
     */
    fun onPopToActivity(): Class<out Activity>? {
        return mActivityClazz
    }

    fun popToActivity(mAc:Class<out Activity>) {
        this@VoiceRoomHelper.mActivityClazz = mAc
    }



}
