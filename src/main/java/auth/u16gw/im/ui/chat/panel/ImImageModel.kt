/*
 * Holds one image chat message for the list: the sender fields from ImModel plus a remote URL, a
 * local path, an error flag and a pixel size. createTempItem builds an outgoing placeholder from
 * the logged-in user with a default size of 180x120 dp. The on* setters change this same instance
 * and return it, so calls can be chained.
 */
package auth.u16gw.im.ui.chat.panel

import auth.u16gw.com.base.bean.UserInfo

import com.blankj.utilcode.util.SizeUtils

data class ImImageModel(
    override val isSelf: Boolean,
    override val msgID: String,
    override val usersId: String,
    override val nickName: String,
    override val faceUrl: String,
    override val timestamp: Long,
    override var isRead: Boolean,
    var imageUrl: String = "",
    var isError: Boolean = false,
    var imageUrlLocal: String = "",
    var imageWidth: Int = 0,
    var imageHeight: Int = 0
) : ImModel {

    /**
     * Own messages map to ITEM_TYPE_IMAGE (2) and others to ITEM_TYPE_TARGET_IMAGE (20); the
     * adapter uses this value to choose a provider.
     */
    override val itemType: Int get() {
        return if (isSelf) ImModel.ITEM_TYPE_IMAGE else ImModel.ITEM_TYPE_TARGET_IMAGE
    }


    companion object {
        fun createTempItem(msgID: String): ImImageModel {
            // When there is no logged-in user, or a field is missing, the value becomes an empty
            // string rather than null.
            val chatId = UserInfo.getLogInUser()?.chatId ?: ""
            val nickName = UserInfo.getLogInUser()?.user ?: ""
            val faceUrl = UserInfo.getLogInUser()?.avatar ?: ""
            val time = System.currentTimeMillis()
            val w = SizeUtils.dp2px(180f)
            val h = SizeUtils.dp2px(120f)
            return ImImageModel(
                true, msgID, chatId, nickName, faceUrl, time, false, imageWidth = w, imageHeight = h
            )
        }
    }

    public fun onImageUrl(imageUrl: String): ImImageModel {
        this.imageUrl = imageUrl
        return this
    }

    public fun onImageUrlLocal(imageUrlLocal: String): ImImageModel {
        this.imageUrlLocal = imageUrlLocal
        return this
    }

    public fun onImageWidth(imageWidth: Int): ImImageModel {
        this.imageWidth = imageWidth
        return this
    }

    public fun onImageHeight(imageHeight: Int): ImImageModel {
        this.imageHeight = imageHeight
        return this
    }
}
