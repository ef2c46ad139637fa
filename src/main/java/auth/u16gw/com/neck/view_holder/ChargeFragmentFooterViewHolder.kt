/*
 * Shows a horizontal row of five image slots that start empty, lets the user fill or replace a
 * slot by picking a local image, and later uploads the chosen images. initView seeds the adapter
 * with null placeholders. A tap on a slot's picture view opens the SDK picker, and its callback
 * writes the result into the adapter, while mCurrentAlbumFiles keeps the chosen entities unique.
 * uploadImg reads the filled slots in order and hands them to the uploader with attachFragment's
 * lifecycle scope, which is null while attachFragment is unset.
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

class ChargeFragmentFooterViewHolder(context: Context, mParentView: ViewGroup) : AbsViewHolder(context, mParentView),
    OnItemChildClickListener {
    companion object {
        private const val TAG = "ChargeFragmentFooterVie"
        /**
         * Slot count: initView and clear each add exactly this many null items to the adapter.
         */
        private const val maxPicItem = 5
    }

    private var mImageLs: RecyclerView? = null
    private var mAdapter: JssBaseQuickAdapter<PickUpMediaEntity>? = null

    var mCallback: (() -> Unit)? = null

    /**
     * Entities shown in slots; a pick equal to one already held is refused, and a replaced entity
     * is removed so it can be picked again.
     */
    private var mCurrentAlbumFiles = mutableSetOf<PickUpMediaEntity>()


    override fun initView() {
        this.mImageLs = mContentView?.findViewById(R.id.mImageLs)
        mImageLs?.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        mImageLs?.setHasFixedSize(true)
        this.mAdapter = object : JssBaseQuickAdapter<PickUpMediaEntity>(
            R.layout.chanel_charge_fragment_money_type_albun
        ) {
            override fun convert(holder: JssBaseViewHolder, item: PickUpMediaEntity?) {
                super.convert(holder, item)
                onItemConvert(holder, item)
            }
        }

        // Null items act as empty slots, so the row shows all placeholders before any image is
        // picked.
        for (i in 0 until maxPicCount()) {
            mAdapter?.addData(null)
        }
        mImageLs?.adapter = mAdapter
        // Only these two child views are routed to onItemChildClick; other taps inside an item are
        // not.
        mAdapter?.addChildClickViewIds(R.id.mDelete, R.id.my_send_issue_pic)
        mAdapter?.setOnItemChildClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.chanel_charge_fragment_footer_view_holder
    }


    private fun onItemConvert(holder: JssBaseViewHolder?, item: PickUpMediaEntity?) {
        // A null item hides mPic so the empty-slot layout shows; a non-null item loads its local
        // path.
        holder?.setJsVisible(R.id.mPic, item != null)?.setImageLocalUrl(R.id.mPic, item?.path)
    }


    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val id = view.id
        //删除按钮
        when (id) {
            R.id.mDelete -> {
            }

            R.id.my_send_issue_pic -> {
                // Drops rapid repeat taps on the same view so the picker is not opened twice.
                if (DebouncingUtils.isValid(view)) {
                    // Skips the picker once every slot is filled.
                    if (currentAvailableCount() > 0) {
                        U16gwSDK.pickupMedia().startPickUpImage(mContext as AppCompatActivity, object : CopyManager.CopyCallback {
                            override fun onFinished(success: Boolean, mEntity: PickUpMediaEntity?) {
                                if (mEntity != null) {
                                    with(this@ChargeFragmentFooterViewHolder) {
                                        // add returns false for an entity equal to one already
                                        // held, so a duplicate pick changes nothing.
                                        if (mCurrentAlbumFiles.add(mEntity)) {
                                            // Tapping a filled slot replaces its image in place
                                            // and frees the old entity from the set.
                                            if (mAdapter?.getItem(position) != null) {
                                                this.mCurrentAlbumFiles.remove(mAdapter?.getItem(position))
                                                mAdapter?.setData(position, mEntity)
                                            } else {
                                                // Tapping an empty slot fills the leftmost empty
                                                // slot instead, so images pack to the front; with
                                                // [a, null, null, null, null] a tap at 3 puts the
                                                // new image at 1.
                                                val nullIndex = nullIndex()
                                                if (nullIndex >= 0) {
                                                    mAdapter?.setData(nullIndex, mEntity)
                                                } else {
                                                    // Reached only when no slot is empty, and then the
                                                    // tapped slot is overwritten.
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
        // Free slots as the distance between the filled count and the maximum; with 2 of 5 filled
        // this gives 3.
        return abs(getImgSize() - maxPicCount())
    }

    /**
     * Index of the first empty slot, or -1 when all are filled or the adapter does not exist yet.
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


    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        // Stretches the holder's root to the parent's width and keeps the other base settings.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        return params
    }



    /**
     * 图片选中的数量
     */
    fun getImgSize(): Int {
        // Counts non-null slots: [a, null, b, null, null] gives 2, and it gives 0 before initView.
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
        // Clears the adapter and the set together so they stay in step, then re-adds the
        // placeholders so the row again shows every empty slot.
        mAdapter?.clears()
        mCurrentAlbumFiles.clear()
        for (i in 0 until maxPicCount()) {
            mAdapter?.addData(null)
        }
    }


    //最多可选数量
    private fun maxPicCount() = maxPicItem


    fun uploadImg(res: (List<String>) -> Unit) {
        // Paths are gathered in slot order, and empty slots are skipped.
        val imgList = ArrayList<String>()
        val count= mAdapter?.itemCount?:0
        for (index in 0 until count) {
            val entity = mAdapter?.getItem(index)
            if (entity!=null)imgList.add(entity.path)
        }
        UploadImgUtil.getInstance().onUploadImg(mContext,imgList, scope = attachFragment?.lifecycleScope) {
            // The results are passed on only if at least as many came back as were sent; otherwise
            // the caller gets an empty list, so a partial upload looks like no upload. With no
            // images selected, any result passes through.
            if (it.size >= imgList.size){
                res.invoke(it)
            }else{
                res.invoke(emptyList())
            }
        }
    }

    var attachFragment: JPlayBaseFragment? = null



}
