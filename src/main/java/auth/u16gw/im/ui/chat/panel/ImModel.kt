/*
 * Common contract for chat list items: sender, read state, timestamp and message ID. The type
 * constants make the other party's types ten times their own counterparts.
 */
package auth.u16gw.im.ui.chat.panel

import auth.u16gw.com.base.multi.JssNewMultiItemEntity

import com.blankj.utilcode.util.TimeUtils

interface ImModel : JssNewMultiItemEntity {
    companion object {
        const val ITEM_TYPE_TEXT = 1
        const val ITEM_TYPE_IMAGE = 2
        const val ITEM_TYPE_VIDEO = 3
        const val ITEM_TYPE_TARGET_TEXT = 10
        const val ITEM_TYPE_TARGET_IMAGE = 20
        const val ITEM_TYPE_TARGET_VIDEO = 30
    }


    val isSelf: Boolean

    var isRead: Boolean

    val nickName: String

    val faceUrl: String

    val timestamp: Long

    val usersId : String

    val msgID : String

    // 格式化时间
    fun formatTime(): String {
        return try {
            // timestamp is read as seconds and turned into milliseconds; any exception yields an
            // empty string.
            TimeUtils.millis2String(timestamp * 1000)!!
        } catch (e: Exception) {
            ""
        }
    }
}
