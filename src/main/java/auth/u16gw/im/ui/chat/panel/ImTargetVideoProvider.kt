/*
 * Renders video messages from another user as a snapshot image with loading and error indicators,
 * and opens a VideoPop when the snapshot is tapped. Binding copies any cached (success, path)
 * result from ImLocalRes onto the ImVideoModel. Attaching a row starts a snapshot download only
 * when nothing is cached. The download callback stores the result and updates the views if the
 * holder still shows that item. mVideoPop keeps at most one popup open.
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

class ImTargetVideoProvider : JssBaseItemProvider<ImModel, JssBaseViewHolder>() {

    init {
        addChildClickViewIds(R.id.mContent)
    }

    override val layoutId: Int
        get() = R.layout.im_target_provider_video

    override fun convert(helper: JssBaseViewHolder?, item: ImModel) {
        if (item !is ImVideoModel) return
        // A cached pair overwrites isError and localSnapshotPath with the stored success flag and
        // path.
        ImLocalRes.getRes(item.msgID)?.let {
            item.isError = !it.first
            item.localSnapshotPath = it.second
        }

        // Loading also covers a missing duration: with a snapshot path set but a duration of 0 and
        // no error, the spinner still shows.
        val isLoading = ((item.localSnapshotPath.isEmpty() || item.duration <= 0) && !item.isError)


        helper?.setImageNetUrl(R.id.mAvatar, item.faceUrl)
                ?.setText(R.id.mNick, item.nickName)
                ?.setText(R.id.mTime, item.formatTime())
                ?.setViewVisible(R.id.mLoading, isLoading)
                ?.setViewVisible(R.id.mError, item.isError)
                ?.setText(R.id.mReadingStatus, if (item.isRead) Utils.getApp().getString(R.string.im_read) else Utils.getApp().getString(R.string.im_un_read))
                ?.setLayoutSize(R.id.mContentFrame, layoutParamsSize(item.snapshotWidth, item.snapshotHeight))
                ?.apply {
                    setImImageLocalUrl(R.id.mContent, Size(item.snapshotWidth, item.snapshotHeight), item.localSnapshotPath)
                }
    }

    override fun onViewAttachedToWindow(holder: JssBaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val item = this.adapter?.getItem(holder.layoutPosition)
        if (item is ImVideoModel) {
            // Downloads only when ImLocalRes has no entry for the message id; a cached failure is
            // not retried on attach.
            ImLocalRes.getRes(item.msgID) ?: ImModelCreator.downloadSnapshot(item) { success: Boolean, path: String ->
                ImLocalRes.setRes(item.msgID, Pair(success, path))
                item.isError = !success
                // A holder that shows another item by now gets the stored result at its next bind.
                if (success && adapter?.getItemOrNull(holder.bindingAdapterPosition) === item) {
                    item.localSnapshotPath = path
                    // This is the same rule as in convert, so the spinner stays while the duration
                    // is not positive, even after the snapshot arrives.
                    val isLoading = (item.localSnapshotPath.isEmpty() || item.duration <= 0) && !item.isError

                    holder.setViewVisible(R.id.mLoading, isLoading)
                            .setViewVisible(R.id.mError, item.isError)
                            .apply {
                                setImImageLocalUrl(R.id.mContent, Size(item.snapshotWidth, item.snapshotHeight), item.localSnapshotPath)
                            }
                }
            }
        }
    }

    override fun onChildClick(helper: BaseViewHolder, view: View, data: ImModel, position: Int) {
        super.onChildClick(helper, view, data, position)
        // There is no loading check here, so a tap opens the popup even before the snapshot path
        // is known.
        if (data !is ImVideoModel) return
        val itemViewWidth = helper.itemView.width
        if (view.id == R.id.mContent) {
            showVideoPop(data, itemViewWidth)
        }
    }

    private fun showVideoPop(item: ImVideoModel, itemViewWidth: Int) {
        if (mVideoPop != null) return
        // The popup gets the full app screen height, and its maximum width is the row's width.
        val screenHeight = ScreenUtils.getAppScreenHeight()

        mVideoPop = VideoPop(context)
        // The popup receives the message id and the local snapshot path, not the video itself.
        mVideoPop?.msgID = item.msgID
        mVideoPop?.postPath = item.localSnapshotPath

        XPopup.Builder(context)
                .hasStatusBar(false)
                .hasNavigationBar(false)
                .maxWidth(itemViewWidth)
                .maxHeight(screenHeight)
                .popupHeight(screenHeight)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onDismiss(popupView: BasePopupView?) {
                        super.onDismiss(popupView)
                        // Clearing the field here is what lets the next tap open a new popup.
                        mVideoPop = null
                    }
                })
                .asCustom(mVideoPop)
                .show()
    }

    override val itemViewType: Int
        get() = ImModel.ITEM_TYPE_TARGET_VIDEO

    private var mVideoPop: VideoPop? = null

    companion object {
        private const val TAG = "ImTargetVideoProvider"
    }
}
