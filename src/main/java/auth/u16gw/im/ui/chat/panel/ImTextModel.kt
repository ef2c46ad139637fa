/*
 * Holds one text chat message. itemType picks the row type from isSelf: true gives ITEM_TYPE_TEXT,
 * and a message from another user gives ITEM_TYPE_TARGET_TEXT.
 */
package auth.u16gw.im.ui.chat.panel

data class ImTextModel(
        override val isSelf: Boolean,
        override val msgID: String,
        override val usersId: String,
        override val nickName: String,
        override val faceUrl: String,
        override val timestamp: Long,
        override var isRead: Boolean,
        val text: String
) : ImModel {
    override val itemType: Int
        get() = if (isSelf) ImModel.ITEM_TYPE_TEXT else ImModel.ITEM_TYPE_TARGET_TEXT
}
