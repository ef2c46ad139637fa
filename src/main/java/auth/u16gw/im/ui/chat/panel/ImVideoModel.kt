/*
 * Holds one video chat message: sender data, a read flag, the video duration, a load-error flag
 * and the local snapshot path and size. The provider fills the snapshot and error fields once a
 * download finishes. The chainable setters change this same instance and return it. The companion
 * builds a placeholder for a message the logged-in user is sending.
 */
package auth.u16gw.im.ui.chat.panel

import auth.u16gw.com.base.bean.UserInfo

import com.blankj.utilcode.util.SizeUtils

data class ImVideoModel(
    override val isSelf: Boolean,
    override val msgID: String,
    override val usersId: String,
    override val nickName: String,
    override val faceUrl: String,
    override val timestamp: Long,
    override var isRead: Boolean,
    var duration: Long = 0,
    var isError: Boolean = false,           // 加载错误
    var localVideoUrl: String = "",
    var localSnapshotPath: String = "",
    var snapshotWidth: Int = 0,
    var snapshotHeight: Int = 0
) : ImModel {

    /**
     * One model class serves two view types: own messages map to ITEM_TYPE_VIDEO and others to
     * ITEM_TYPE_TARGET_VIDEO.
     */
    override val itemType: Int get() {
        return if (isSelf) ImModel.ITEM_TYPE_VIDEO else ImModel.ITEM_TYPE_TARGET_VIDEO
    }

    /**
     * Like the other on* setters, this changes the field in place and returns this, so calls can
     * be chained.
     */
    fun onSnapshotWidth(snapshotWidth: Int): ImVideoModel {
        this.snapshotWidth = snapshotWidth
        return this
    }

    fun onSnapshotHeight(snapshotHeight: Int): ImVideoModel {
        this.snapshotHeight = snapshotHeight
        return this
    }

    fun onDuration(duration: Long): ImVideoModel {
        this.duration = duration
        return this
    }

    fun onLocalSnapshotPath(localSnapshotPath: String): ImVideoModel {
        this.localSnapshotPath = localSnapshotPath
        return this
    }

    companion object {
        /**
         * Missing login fields become empty strings. Duration stays 0 and the snapshot path stays
         * empty, so the provider shows the loading indicator until real data arrives.
         */
        fun createTempItem(msgID: String): ImVideoModel {
            val chatId = UserInfo.getLogInUser()?.chatId ?: ""
            val user = UserInfo.getLogInUser()?.user ?: ""
            val avatar = UserInfo.getLogInUser()?.avatar ?: ""

            // Timestamps here are in seconds, not milliseconds.
            val nowTime = System.currentTimeMillis() / 1000
            // A fixed 180 by 120 dp box, converted to pixels, gives the row a size before the real
            // snapshot size is known.
            val fakeWidth = SizeUtils.dp2px(180F)
            val fakeHeight = SizeUtils.dp2px(120F)
            return ImVideoModel(
                true,
                msgID,
                chatId,
                user,
                avatar,
                nowTime,
                false,
                snapshotWidth = fakeWidth,
                snapshotHeight = fakeHeight
            )
        }
    }
}
