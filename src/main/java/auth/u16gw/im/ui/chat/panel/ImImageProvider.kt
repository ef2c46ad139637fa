/*
 * Renders image messages in the chat list and opens a preview popup on tap. Download results are
 * kept in ImLocalRes by message ID. onViewAttachedToWindow starts a download through
 * ImModelCreator only when no result is stored yet. convert and the click handler copy any stored
 * result into the model before they use it. The image frame is sized by layoutParamsSize from the
 * model's width and height. At most one ImImagePop is shown at a time: mPop is set when it opens
 * and cleared in the dismiss callback.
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

/**
 * 图片
 */
class ImImageProvider : JssBaseItemProvider<ImModel, JssBaseViewHolder>() {

    companion object {
        private const val TAG = "ImImageProvider"
    }

    init {
        // Only the image view reports child clicks, and these reach onChildClick.
        addChildClickViewIds(R.id.mContent)
    }

    /**
     * Non-null while a preview is showing, so a second tap cannot open another popup.
     */
    private var mPop: ImImagePop? = null

    override val itemViewType: Int get() {
        return ImModel.ITEM_TYPE_IMAGE
    }

    override val layoutId: Int get() {
        return R.layout.im_provider_image
    }

    override fun convert(helper: JssBaseViewHolder?, item: ImModel) {
        if (item !is ImImageModel) {
            return
        }
        // 判断是否有res
        val res = ImLocalRes.getRes(item.msgID)
        // A stored result overrides the model: first means success, and second is the local path.
        if (res != null) {
            item.isError = !res.first
            item.imageUrlLocal = res.second
        }
        // 是否正在加载
        val show = item.imageUrlLocal.isEmpty() && !item.isError
        // 数据填充
        helper?.setImageNetUrl(R.id.mAvatar, item.faceUrl)
            ?.setText(R.id.mNick, item.nickName)
            ?.setText(R.id.mTime, item.formatTime())
            ?.setViewVisible(R.id.mLoading, show)
            ?.setViewVisible(R.id.mError, item.isError)
            ?.setText(
                R.id.mReadingStatus,
                if (item.isRead) Utils.getApp().getString(R.string.im_read) else Utils.getApp()
                    .getString(R.string.im_un_read)
            )
            // 设置指定尺寸
            ?.setLayoutSize(R.id.mContentFrame, layoutParamsSize(item.imageWidth, item.imageHeight))
            ?.setImImageLocalUrl(R.id.mContent, Size(item.imageWidth, item.imageHeight),item.imageUrlLocal)
    }

    override fun onViewAttachedToWindow(holder: JssBaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val item = adapter?.getItem(holder.layoutPosition)
        if (item !is ImImageModel) {
            return
        }
        // 判断是否有res
        val res = ImLocalRes.getRes(item.msgID)
        // Any stored result, whether success or failure, skips the download, so a failed image is
        // not requested again here.
        if (res != null) {
            return
        }
        // 正在加载
        ImModelCreator.downloadImage(item) {  success, imgUrlLocal ->
            ImLocalRes.setRes(item.msgID, Pair(success,imgUrlLocal))
            // Views are refreshed here only on success while the holder still shows this item.
            // Otherwise the stored result is applied the next time convert runs.
            item.isError = !success
            if (success && adapter?.getItemOrNull(holder.bindingAdapterPosition) === item) {
                item.imageUrlLocal = imgUrlLocal
                // Success has cleared isError, so the loading view stays visible only if the
                // returned path is empty.
                val show = item.imageUrlLocal.isEmpty() && !item.isError
                holder.setViewVisible(R.id.mLoading, show)
                    .setViewVisible(R.id.mError, item.isError)
                    .setImImageLocalUrl(R.id.mContent, Size(item.imageWidth, item.imageHeight),imgUrlLocal)
            }
        }
    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: ImModel,
        position: Int
    ) {
        super.onChildClick(helper, view, data, position)
        if (view.id == R.id.mContent && data is ImImageModel) {
            // 判断是否有res
            val res = ImLocalRes.getRes(data.msgID)
            if (res != null) {
                data.isError = !res.first
                data.imageUrlLocal = res.second
            }
            // With no path and no error the image is still loading, so the tap is ignored. An item
            // in error still opens the popup with its current local path.
            if (data.imageUrlLocal.isEmpty() && !data.isError) {
                return
            }
            showPop(data, helper.itemView.width)
        }
    }

    private fun showPop(data: ImImageModel, mWidth: Int) {
        if (mPop != null) {
            return
        }
        // The popup is as tall as the app screen minus 40 dp, and no wider than the tapped row.
        val maxHeight = ScreenUtils.getAppScreenHeight() - SizeUtils.dp2px(40f)
        mPop = ImImagePop(context).also {
            it.imgUrl = data.imageUrlLocal
            it.imageSize = Size(data.imageWidth, data.imageHeight)
        }
        XPopup.Builder(context)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .maxWidth(mWidth)
            .maxHeight(maxHeight)
            .popupHeight(maxHeight)
            .setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView?) {
                    super.onDismiss(popupView)
                    // Clearing the reference here lets the next tap open a new preview.
                    mPop = null
                }
            })
            .asCustom(mPop)
            .show()
    }
}
