/*
 * Opens the right screens when the voice-room notification is tapped and then closes itself. It
 * may bring back the app's launch screen, may add the current room page, and starts whatever it
 * collected in one startActivities call.
 */
package auth.u16gw.vioce.room.service

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import auth.u16gw.vioce.room.agora_sdk.VoiceRoomHelper
import com.blankj.utilcode.util.AppUtils

class NotificationClickActivity:Activity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        reInto()
    }

    fun reInto() {
        Log.d(TAG, "onCreate: 111")
        val intents = mutableListOf<Intent>()
        // The launch intent is added only when the app is in the background. It is added first, so
        // startActivities places it beneath the room page, and the last intent ends up on top.
        val isFg = AppUtils.isAppForeground()
        if (!isFg) {
            packageManager.getLaunchIntentForPackage(packageName)?.apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }?.apply {
                intents.add(this)
            }
        }

        // The value from onPopToActivity is used as the target class. The room page is added only
        // when a running service exists and holds a non-null roomDetail. Without a service or a
        // room detail, only the launch intent (or nothing) is collected.
        VoiceRoomHelper.getInstance().onPopToActivity()?.apply {
            Intent(this@NotificationClickActivity,this).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }.also { intent ->
                VoiceRoomForegroundService.getInstance()?.mApiServiceEvent?.apply {
                    val detail = roomDetail
                    if (detail != null) {
                        intents.add(intent)
                    }
                }
            }
        }

        startActivities(intents.toTypedArray())
        finish()
        // Zero transition animations right after finish, so the screen change caused by this
        // pass-through activity is not animated.
        overridePendingTransition(0, 0)
    }

    companion object {
        private const val TAG = "NotificationClick"
    }
}
