/*
 * Renders image messages from another user in the chat list and opens a preview popup when the
 * image is tapped. Binding copies any cached download result from ImLocalRes onto the ImImageModel
 * and derives the loading and error indicators from it. Attaching a row starts a download only
 * when ImLocalRes has no entry for the message id. The download callback stores its result in
 * ImLocalRes, so later binds and the click handler read the same state. mPop allows only one
 * preview popup open at a time.
 */
package auth.u16gw.im.ui.chat.panel

import android.util.Size
import android.view.View

import auth.u16gw.com.R
import auth.u16gw.com.base.multi.basic.JssBaseItemProvider
import auth.u16gw.com.base.recycler.JssBaseViewHolder
import auth.u16gw.im.helper.setImImageLocalUrl
import auth.u16gw.im.ui.chat.pop.ImImagePop

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.Utils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

/*
target其他用户的图片
 */
class ImTargetImageProvider : JssBaseItemProvider<ImModel, JssBaseViewHolder>() {

    /**
     * Registers the image view so that taps on it reach onChildClick.
     */
    init {
        addChildClickViewIds(R.id.mContent)
    }

    override val layoutId: Int
        get() = R.layout.im_target_provider_image

    override fun convert(helper: JssBaseViewHolder?, item: ImModel) {
        if (item !is ImImageModel) return
        // The pair is (success, path): a failed download marks the row as an error.
        ImLocalRes.getRes(item.msgID)?.let {
            item.isError = !it.first
            item.imageUrlLocal = it.second
        }


        // Loading means there is no local file and no recorded failure. For example, a message not
        // yet downloaded, with an empty path and isError false, shows the spinner; a stored
        // (false, path) shows the error view instead.
        val isLoading = item.imageUrlLocal.isEmpty() && !item.isError


        helper?.setImageNetUrl(R.id.mAvatar, item.faceUrl)
                ?.setText(R.id.mNick, item.nickName)
                ?.setText(R.id.mTime, item.formatTime())
                ?.setViewVisible(R.id.mLoading, isLoading)
                ?.setViewVisible(R.id.mError, item.isError)
                ?.setText(R.id.mReadingStatus, if (item.isRead) Utils.getApp().getString(R.string.im_read) else Utils.getApp().getString(R.string.im_un_read))


                ?.setLayoutSize(R.id.mContentFrame, layoutParamsSize(item.imageWidth, item.imageHeight))
                ?.apply {
                    // The frame is first sized from the image dimensions through layoutParamsSize,
                    // and then the local file is loaded into it.
                    setImImageLocalUrl(R.id.mContent, Size(item.imageWidth, item.imageHeight), item.imageUrlLocal)
                }
    }


    override fun onViewAttachedToWindow(holder: JssBaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // The item is looked up by layoutPosition when the row attaches. The callback checks
        // bindingAdapterPosition by identity because the holder may be recycled for another
        // message before the download finishes.
        val item = this.adapter?.getItem(holder.layoutPosition)
        if (item is ImImageModel) {
            // The elvis operator starts a download only when ImLocalRes holds no result for this
            // message id, so a stored failure is not retried here.
            ImLocalRes.getRes(item.msgID) ?: ImModelCreator.downloadImage(item) { success: Boolean, path: String ->
                ImLocalRes.setRes(item.msgID, Pair(success, path))
                item.isError = !success
                // Views are updated here only when success is true and the holder still shows this
                // item. Any other outcome is only recorded in ImLocalRes and is shown on the next
                // bind.
                if (success && adapter?.getItemOrNull(holder.bindingAdapterPosition) === item) {
                    item.imageUrlLocal = path
                    val isLoading = item.imageUrlLocal.isEmpty() && !item.isError
                    holder.setViewVisible(R.id.mLoading, isLoading)
                            .setViewVisible(R.id.mError, item.isError)
                            .apply {
                                setImImageLocalUrl(R.id.mContent, Size(item.imageWidth, item.imageHeight), item.imageUrlLocal)
                            }
                }
            }

        }

    }

    override val itemViewType: Int
        get() = ImModel.ITEM_TYPE_TARGET_IMAGE


    override fun onChildClick(helper: BaseViewHolder, view: View, data: ImModel, position: Int) {
        super.onChildClick(helper, view, data, position)
        if (view.id == R.id.mContent && data is ImImageModel) {
            ImLocalRes.getRes(data.msgID)?.let {
                data.isError = !it.first
                data.imageUrlLocal = it.second
            }
            // Taps are ignored only while the image is still loading; an errored row still reaches
            // showPop.
            if (data.imageUrlLocal.isEmpty() && !data.isError) return
            showPop(data, helper.itemView.width)
        }
    }

    private fun showPop(data: ImImageModel, width: Int) {
        // While a popup is open, mPop is non-null, so repeated taps do nothing until onDismiss
        // clears it.
        if (mPop != null) return
        // The popup height is the app screen height minus 40dp converted to pixels, and the same
        // value serves as both maximum and fixed height.
        val height = ScreenUtils.getAppScreenHeight() - SizeUtils.dp2px(40f)
        mPop = ImImagePop(context)
        mPop?.imgUrl = data.imageUrlLocal
        mPop?.imageSize = Size(data.imageWidth, data.imageHeight)
        XPopup.Builder(context)
                .hasStatusBar(false)
                .hasNavigationBar(false)
                .maxWidth(width)
                .maxHeight(height)
                .popupHeight(height)
                .setPopupCallback(
                        object : SimpleCallback() {
                            override fun onDismiss(popupView: BasePopupView?) {
                                super.onDismiss(popupView)
                                mPop = null
                            }
                        }
                )
                .asCustom(mPop)
                .show()
    }

    private var mPop: ImImagePop? = null

    companion object {
        private const val TAG = "ImTargetImageProvider"
    }

}
