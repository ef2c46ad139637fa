/*
 * Shows a horizontal row of three image slots for an issue form, lets the user fill or replace a
 * slot with a locally picked image, and uploads the chosen images on request. initView fills the
 * adapter with null placeholders. Taps on a slot's picture view open the SDK picker, and its
 * callback places the picked entity into the adapter. mCurrentAlbumFiles tracks the shown entities
 * so the same one cannot occupy two slots. uploadImg collects the filled slots and reports the
 * uploaded results through its callback, using attachFragment's lifecycle scope when that has been
 * set.
 */
package auth.u16gw.com.neck.view_holder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import auth.u16gw.com.R
import auth.u16gw.com.base.JPlayBaseFragment
import auth.u16gw.com.base.gadgets.abs_view_holder.AbsViewHolder
import auth.u16gw.com.base.recycler.JssBaseQuickAdapter
import auth.u16gw.com.base.recycler.JssBaseViewHolder
import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.com.body.util.setImageLocalUrl
import auth.u16gw.com.body.util.pick_up_media.CopyManager
import auth.u16gw.com.body.util.pick_up_media.PickUpMediaEntity
import auth.u16gw.com.neck.common_util.UploadImgUtil

import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener

import kotlin.math.abs

class MyIssueSendViewHolder(context: Context, mParentView: ViewGroup) : AbsViewHolder(context, mParentView),
    OnItemChildClickListener {

    private var mAdapter: JssBaseQuickAdapter<PickUpMediaEntity>? = null
    private var mImageLs: RecyclerView? = null

    /**
     * Entities currently in slots; used to reject a pick equal to one already shown, and kept in
     * step with the adapter by the click callback and clear.
     */
    private var mCurrentAlbumFiles = mutableSetOf<PickUpMediaEntity>()




    override fun initView() {
        this.mImageLs = mContentView?.findViewById(R.id.mImageLs)
        mImageLs?.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        mImageLs?.setHasFixedSize(true)
        this.mAdapter = object : JssBaseQuickAdapter<PickUpMediaEntity>(
            R.layout.chanel_my_issue_send_fragment_item_album
        ) {
            override fun convert(holder: JssBaseViewHolder, item: PickUpMediaEntity?) {
                super.convert(holder, item)
                onItemConvert(holder, item)
            }
        }

        // One null item per slot, so the row shows three empty placeholders from the start.
        for (i in 0 until maxPicCount()) {
            mAdapter?.addData(null)
        }
        mImageLs?.adapter = mAdapter
        // Only these two child ids raise onItemChildClick for this holder.
        mAdapter?.addChildClickViewIds(R.id.mDelete, R.id.my_send_issue_pic)
        mAdapter?.setOnItemChildClickListener(this)
    }
    private fun onItemConvert(holder: JssBaseViewHolder?, item: PickUpMediaEntity?) {
        // Hides mPic for an empty slot and loads the local image path for a filled one.
        holder?.setJsVisible(R.id.mPic, item != null)?.setImageLocalUrl(R.id.mPic, item?.path)
    }
    //最多可选数量
    private fun maxPicCount() = 3


    override fun getLayoutId(): Int {
        return R.layout.chanel_my_issue_send_view_holder
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        // Full parent width, and height sized to the single row of thumbnails.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        return params
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val id = view.id
        //删除按钮
        when (id) {
            R.id.mDelete -> {
            }

            R.id.my_send_issue_pic -> {
                // Ignores quick repeated taps so one tap opens only one picker.
                if (DebouncingUtils.isValid(view)) {
                    // No picker is opened when all three slots are filled.
                    if (currentAvailableCount() > 0) {
                        U16gwSDK.pickupMedia().startPickUpImage(mContext as AppCompatActivity, object : CopyManager.CopyCallback {
                            override fun onFinished(success: Boolean, mEntity: PickUpMediaEntity?) {
                                if (mEntity != null) {
                                    with(this@MyIssueSendViewHolder) {
                                        // A pick equal to an entity already in the set is ignored
                                        // entirely.
                                        if (mCurrentAlbumFiles.add(mEntity)) {
                                            // A filled tapped slot is replaced in place, and its
                                            // old entity leaves the set.
                                            if (mAdapter?.getItem(position) != null) {
                                                this.mCurrentAlbumFiles.remove(mAdapter?.getItem(position))
                                                mAdapter?.setData(position, mEntity)
                                            } else {
                                                // An empty tapped slot is not filled directly; the
                                                // first empty slot is, e.g. with [a, null, null] a
                                                // tap at 2 fills index 1.
                                                val nullIndex = nullIndex()
                                                if (nullIndex >= 0) {
                                                    mAdapter?.setData(nullIndex, mEntity)
                                                } else {
                                                    // Used only if no slot is empty, when the tapped
                                                    // slot takes the new image.
                                                    mAdapter?.setData(position, mEntity)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        })
                    }
                }
            }
        }
    }

    private fun currentAvailableCount(): Int {
        // Remaining capacity: with 1 of 3 filled this is 2, and with 3 of 3 it is 0.
        return abs(getImgSize() - maxPicCount())
    }

    /**
     * Scans from the start and returns the first null slot, or -1 if none exists.
     */
    private fun nullIndex(): Int {
        val size = mAdapter?.itemCount ?: 0
        for (i in 0 until size) {
            if (null == mAdapter?.getItem(i)) {
                return i
            }
        }
        return -1
    }



    /**
     * 图片选中的数量
     */
    fun getImgSize(): Int {
        // Counts filled slots; [a, null, b] gives 2.
        val size = mAdapter?.itemCount ?: 0
        var num = 0
        for (item in 0 until size) {
            if (null != mAdapter?.getItem(item)) {
                num++
                continue
            }
        }
        return num
    }


    fun clear(){
        // Resets both the adapter and the set, then re-adds three null placeholders so the slot
        // count is restored.
        mAdapter?.clears()
        mCurrentAlbumFiles.clear()
        for (i in 0 until maxPicCount()) {
            mAdapter?.addData(null)
        }
    }


    fun uploadImg(res: (List<String>) -> Unit) {
        // Collects paths of filled slots in display order.
        val imgList = ArrayList<String>()
        val count= mAdapter?.itemCount?:0
        for (index in 0 until count) {
            val entity = mAdapter?.getItem(index)
            if (entity!=null)imgList.add(entity.path)
        }
        UploadImgUtil.getInstance().onUploadImg(mContext,imgList, scope = attachFragment?.lifecycleScope) {
            // An upload that returns fewer results than paths sent is reported as an empty list,
            // so the caller gets either every result or none.
            if (it.size >= imgList.size){
                res.invoke(it)
            }else{
                res.invoke(emptyList())
            }
        }
    }

    var attachFragment: JPlayBaseFragment? = null


}
