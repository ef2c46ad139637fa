/*
 * Binds text messages from another user for rows of type ITEM_TYPE_TARGET_TEXT. It fills in the
 * avatar, nickname, formatted time, message text and a read or unread label.
 */
package auth.u16gw.im.ui.chat.panel

import auth.u16gw.com.R
import auth.u16gw.com.base.multi.basic.JssBaseItemProvider
import auth.u16gw.com.base.recycler.JssBaseViewHolder

import com.blankj.utilcode.util.Utils

class ImTargetTextProvider : JssBaseItemProvider<ImModel, JssBaseViewHolder>() {
    override fun convert(helper: JssBaseViewHolder?, item: ImModel) {
        // Models of any other type return early and leave the row unchanged.
        if (item !is ImTextModel) return
        helper?.setImageNetUrl(R.id.mAvatar, item.faceUrl)
                ?.setText(R.id.mNick, item.nickName)
                ?.setText(R.id.mTime, item.formatTime())
                ?.setText(R.id.mContent, item.text)
                ?.setText(R.id.mReadingStatus, if (item.isRead) Utils.getApp().getString(R.string.im_read) else Utils.getApp().getString(R.string.im_un_read))
    }

    override val itemViewType: Int
        get() = ImModel.ITEM_TYPE_TARGET_TEXT

    override val layoutId: Int
        get() = R.layout.im_target_provider_text


}
