/*
 * Binds video messages to list rows, showing a loading or error state and a snapshot image, and
 * opens a full-height video popup when the snapshot is tapped. When a row attaches, a snapshot
 * download starts only if ImLocalRes has no entry for that msgID. The download result is stored in
 * ImLocalRes under the msgID, and convert reads that entry on every bind. The mVideoPop field
 * keeps at most one popup open from this provider; it is cleared on dismiss.
 */
package auth.u16gw.im.ui.chat.panel

import android.util.Size
import android.view.View

import auth.u16gw.com.R
import auth.u16gw.com.base.multi.basic.JssBaseItemProvider
import auth.u16gw.com.base.recycler.JssBaseViewHolder
import auth.u16gw.im.helper.setImImageLocalUrl
import auth.u16gw.im.ui.chat.pop.VideoPop

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.Utils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

class ImVideoProvider : JssBaseItemProvider<ImModel, JssBaseViewHolder>() {

    companion object {
        private const val TAG = "ImVideoProvider"
    }

    init {
        // Registering mContent is what routes taps on it to onChildClick.
        addChildClickViewIds(R.id.mContent)
    }

    override val itemViewType: Int get() = ImModel.ITEM_TYPE_VIDEO

    override val layoutId: Int get() = R.layout.im_provider_video

    override fun convert(helper: JssBaseViewHolder?, item: ImModel) {
        if (item is ImVideoModel) {
            // The cached result (first = success, second = path) overrides the item's fields, so a
            // rebound view shows a snapshot already fetched.
            ImLocalRes.getRes(item.msgID)?.let {
                item.isError = !it.first
                item.localSnapshotPath = it.second
            }
            // For example, an empty path with duration 5 and no error gives true. Any error gives
            // false, so the loading and error views are never shown together.
            val isLoading = (item.localSnapshotPath.isEmpty() || item.duration <= 0L) && !item.isError

            helper?.setImageNetUrl(R.id.mAvatar, item.faceUrl)
                ?.setText(R.id.mNick, item.nickName)
                ?.setText(R.id.mTime, item.formatTime())
                ?.setViewVisible(R.id.mLoading, isLoading)
                ?.setViewVisible(R.id.mError, item.isError)
                ?.setText(R.id.mReadingStatus, if (item.isRead) Utils.getApp().getString(R.string.im_read) else Utils.getApp().getString(R.string.im_un_read))
                ?.setLayoutSize(R.id.mContentFrame, layoutParamsSize(item.snapshotWidth, item.snapshotHeight))
                ?.setImImageLocalUrl(R.id.mContent, Size(item.snapshotWidth, item.snapshotHeight), item.localSnapshotPath)
        }
    }

    override fun onViewAttachedToWindow(holder: JssBaseViewHolder) {
        super.onViewAttachedToWindow(holder)

        // The item is looked up by the holder's position because this callback receives only the
        // holder.
        val item = adapter?.getItem(holder.layoutPosition)

        // Skipping msgIDs that already have a stored result keeps a reattached row from
        // downloading again.
        if (item is ImVideoModel && ImLocalRes.getRes(item.msgID) == null) {
            ImModelCreator.downloadSnapshot(item) { success, path ->
                ImLocalRes.setRes(item.msgID, (success to path))
                // The error flag is set on the item even when its row has moved on, so the next
                // bind shows it.
                item.isError = !success
                // A holder that shows another item by now gets the stored result at its next bind.
                if (success && adapter?.getItemOrNull(holder.bindingAdapterPosition) === item) {
                    item.localSnapshotPath = path
                    val isLoading = (item.localSnapshotPath.isEmpty() || item.duration <= 0L) && !item.isError
                    holder.setViewVisible(R.id.mLoading, isLoading)
                        .setViewVisible(R.id.mError, item.isError)
                        .setImImageLocalUrl(R.id.mContent, Size(item.snapshotWidth, item.snapshotHeight), item.localSnapshotPath)
                }
            }
        }
    }

    override fun onChildClick(helper: BaseViewHolder, view: View, data: ImModel, position: Int) {
        super.onChildClick(helper, view, data, position)
        // Only taps on the snapshot view of a video message open the popup.
        if (data is ImVideoModel && view.id == R.id.mContent)
            showVideoPop(data, helper.itemView.width)
    }

    /**
     * This is non-null exactly while a popup opened here is showing.
     */
    private var mVideoPop: VideoPop? = null

    private fun showVideoPop(item: ImVideoModel, itemViewWidth: Int) {
        // A second tap while a popup is open does nothing.
        if (mVideoPop != null) return

        val screenHeight = ScreenUtils.getAppScreenHeight()

        mVideoPop = VideoPop(context)
        // The popup receives the message id and the local snapshot path, which it uses as the
        // poster.
        mVideoPop?.msgID = item.msgID
        mVideoPop?.postPath = item.localSnapshotPath

        // The popup is limited to the row's width and given the full app screen height, with the
        // status and navigation bars turned off.
        XPopup.Builder(context)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .maxWidth(itemViewWidth)
            .maxHeight(screenHeight)
            .popupHeight(screenHeight)
            .setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView) {
                    super.onDismiss(popupView)
                    // Clearing the field lets the next tap open a new popup.
                    mVideoPop = null
                }
            })
            .asCustom(mVideoPop)
            .show()
    }
}
