/*
 * An abstract list of saved login accounts. The subclass supplies the accounts through
 * onAccountList, and initView copies them into a local list that backs the adapter. Tapping a row
 * reports its position through onAction; a row's delete button removes it from the local list and
 * reports its position through onItemDeleteAction. The width and height fields take effect when
 * layoutParams() is built.
 */
package auth.u16gw.com.body.ring_up.user_account_switch

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView

import auth.u16gw.com.R
import auth.u16gw.com.base.apply.listview_adapter.CommonListviewAdapter
import auth.u16gw.com.base.apply.listview_adapter.ListviewViewHolder
import auth.u16gw.com.base.bean.LogInUser
import auth.u16gw.com.base.gadgets.abs_view_holder.AbsViewHolder

abstract class HistoryAccountViewHolder(context: Context, mParentView: ViewGroup):AbsViewHolder(context, mParentView),
    AdapterView.OnItemClickListener {

    /**
     * Set both sizes before layoutParams() is applied.
     */
    var mViewWidth = ViewGroup.LayoutParams.MATCH_PARENT

    var mViewHeight = ViewGroup.LayoutParams.MATCH_PARENT

    /**
     * Receives the row's index in the local list, which reflects any deletions already made.
     */
    var onAction: ((Int) -> Unit)? = null

    /**
     * Receives the index the row had before removal, so a caller keeping its own copy should
     * remove the same index there.
     */
    var onItemDeleteAction:((Int) -> Unit)? = null

    private var mListView: ListView? = null

    private var mAdapter: CommonListviewAdapter<LogInUser>? = null

    private val mLs:MutableList<LogInUser> = ArrayList()



    override fun initView() {
        mListView = mContentView?.findViewById(R.id.mListView)

        // The accounts are copied once here, so later changes to the subclass's source list are
        // not shown.
        mLs.addAll(onAccountList())

        mAdapter = object : CommonListviewAdapter<LogInUser>(mContext, R.layout.main_login_option_item, mLs){
            override fun convert(viewHolder: ListviewViewHolder?, item: LogInUser?, position: Int) {
                viewHolder?.setText(R.id.sw_login_oi_tv, item?.user)
                    ?.setViewOnClick(R.id.sw_login_delete) {
                        // The position is captured when the row is bound; notifyDataSetChanged
                        // rebinds the rows, so the captured indices follow each deletion.
                        onDelete(position)
                    }
            }
        }
        mListView?.adapter = mAdapter
        mListView?.onItemClickListener = this
    }

    private fun onDelete(position: Int) {
        mLs.removeAt(position)
        mAdapter?.notifyDataSetChanged()
        onItemDeleteAction?.invoke(position)
    }

    abstract fun onAccountList():MutableList<LogInUser>

    override fun getLayoutId(): Int = R.layout.main_history_account_view_holder

    /**
     * Replaces the base size with mViewWidth and mViewHeight, both MATCH_PARENT unless set
     * earlier.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val layoutParams = super.layoutParams()
        layoutParams.width = mViewWidth
        layoutParams.height = mViewHeight

        return layoutParams
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        onAction?.invoke(position)
    }
}
