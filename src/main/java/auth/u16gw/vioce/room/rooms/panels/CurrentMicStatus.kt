/*
 * Models a mic status message read from JSON by Gson, where the mic_status code decides the next
 * operation, the prompt text and the icon. op() writes operate from micStatus, and operateIng()
 * then gives the opposite of operate. isSuccess tells whether a hand raise has started or ended.
 * The companion builds a default status and makes instances from a raw status code.
 */
package auth.u16gw.vioce.room.rooms.panels

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import auth.u16gw.com.R

import com.blankj.utilcode.util.Utils
import com.google.gson.annotations.SerializedName

/**
 * Only the annotated fields map to JSON keys; isFirst, isMicList and isSuccess are set in code.
 */
data class CurrentMicStatus(
    @SerializedName("operate")
    var operate: String?,
    @SerializedName("room_id")
    var roomId: String?,
    @SerializedName("mic_status")
    var micStatus: String?,
    @SerializedName("timestamp")
    var timestamp: Long?,
    @SerializedName("msg")
    var msg: String?,
    var isFirst: Boolean = false,
    var isMicList: Boolean = false,
    var isSuccess: String = ACTION_MIC_UP_START
) {
    /**
     * If isSuccess is neither ACTION_MIC_UP_START nor ACTION_MIC_UP_END, this and
     * isMicActionOver() both return false.
     */
    fun isMicActionStart(): Boolean {
        return isSuccess == ACTION_MIC_UP_START
    }

    fun isMicActionOver(): Boolean {
        return isSuccess == ACTION_MIC_UP_END
    }

    /**
     * Gives the opposite of operate, so "up" gives "down". A null or unknown operate gives UP.
     */
    fun operateIng(): String {
        return when (operate) {
            UP -> DOWN
            DOWN -> UP
            else -> UP
        }
    }

    /**
     * Uses the same table as the companion op(String): MIC_DOWN gives UP, and MIC_ORDER or
     * MIC_APPLY gives DOWN. A null status also gives UP. It returns this so the call can be
     * chained.
     */
    fun op(): CurrentMicStatus {
        operate = when (micStatus) {
            MIC_DOWN -> UP
            MIC_ORDER -> DOWN
            MIC_APPLY -> DOWN
            else -> UP
        }

        return this
    }

    /**
     * Reads the prompt from app resources through Utils.getApp(). A null or unknown status shows
     * the same text as MIC_DOWN.
     */
    fun onMsg(): String {
        return when (micStatus) {
            MIC_DOWN -> Utils.getApp().getString(R.string.vr_in_room_holding_up)
            MIC_ORDER -> Utils.getApp().getString(R.string.vr_in_room_holding_down)
            MIC_APPLY -> Utils.getApp().getString(R.string.vr_in_room_hold_list)
            else -> Utils.getApp().getString(R.string.vr_in_room_holding_up)
        }
    }

    companion object {
        const val TAG = "CurrentMicStatus"
        const val UP = "up"
        const val DOWN = "down"
        const val MIC_DOWN = "0"
        const val MIC_ORDER = "1"
        const val MIC_APPLY = "2"

        const val ACTION_MIC_UP_START = "0" // 开始举手
        const val ACTION_MIC_UP_END = "1" // 结束举手

        /**
         * Default state with isFirst and isMicList set to true; isSuccess keeps its default
         * ACTION_MIC_UP_START.
         */
        fun primaryMicStatus(): CurrentMicStatus {
            return CurrentMicStatus(
                operate = DOWN,
                roomId = "",
                micStatus = MIC_DOWN,
                timestamp = 0,
                msg = Utils.getApp().getString(R.string.vr_in_room_holding_up),
                isFirst = true,
                isMicList = true
            )
        }

        fun micUp(micStatus: String): Boolean {
            return MIC_ORDER == micStatus
        }

        fun micDown(micStatus: String): Boolean {
            return MIC_DOWN == micStatus
        }

        fun isMicApply(micStatus: String): Boolean {
            return MIC_APPLY == micStatus
        }

        fun op(micStatus: String): String {
            return when (micStatus) {
                MIC_DOWN -> UP
                MIC_ORDER -> DOWN
                MIC_APPLY -> DOWN
                else -> UP
            }
        }

        /**
         * Returns null for a null or empty code. Otherwise operate comes from op(), roomId and msg
         * are empty, timestamp is 0 and both flags are false.
         */
        fun from(micStatus: String?): CurrentMicStatus? {
            if (micStatus.isNullOrEmpty()) return null
            return CurrentMicStatus(operate = op(micStatus), "", micStatus, 0, "", false, false)
        }
    }

    /**
     * If getDrawable returns null, it falls back to a ColorDrawable of colour 0, so the caller
     * never gets null.
     */
    fun micStatusIcon(): Drawable {
        return ContextCompat.getDrawable(Utils.getApp(), when (micStatus) {
            MIC_DOWN -> R.drawable.vr_in_room_holding_up
            MIC_ORDER -> R.drawable.vr_in_room_holding_under
            MIC_APPLY -> R.drawable.vr_in_room_holding_on
            else -> R.drawable.vr_in_room_holding_up
        }) ?: ColorDrawable(0)
    }

    /**
     * Same mapping as micStatusIcon(), but it returns the resource id.
     */
    fun micStatusIconRes():Int{
        return when (micStatus) {
            MIC_DOWN -> R.drawable.vr_in_room_holding_up
            MIC_ORDER -> R.drawable.vr_in_room_holding_under
            MIC_APPLY -> R.drawable.vr_in_room_holding_on
            else -> R.drawable.vr_in_room_holding_up
        }
    }

    /**
     * True only for MIC_ORDER, and a null status makes all three checks false.
     */
    fun micUp(): Boolean {
        return MIC_ORDER == micStatus
    }

    fun micDown(): Boolean {
        return MIC_DOWN == micStatus
    }

    fun isMicApply(): Boolean {
        return micStatus == MIC_APPLY
    }
}
