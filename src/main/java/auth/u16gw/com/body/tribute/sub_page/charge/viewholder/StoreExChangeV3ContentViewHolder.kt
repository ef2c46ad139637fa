/*
 * Lists the user's store exchange applications with loading, empty and error states. initView
 * builds the adapter and at once passes the local default button text to mApplyOrderText.
 * onFirstLoading, called by the owner and by the retry button, posts /storeExchangeList, passes a
 * non-empty server text to the same callback and replaces the rows. The isLoaded flag, set by the
 * first success, keeps later loads from covering existing rows with the loading or error state.
 */
package auth.u16gw.com.body.tribute.sub_page.charge.viewholder

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import auth.u16gw.com.R
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.base.gadgets.abs_view_holder.AbsViewHolder
import auth.u16gw.com.base.gadgets.abs_view_holder.ViewHolderPanelView
import auth.u16gw.com.base.gadgets.statelayout.StateLayout
import auth.u16gw.com.base.net_work.RestClient
import auth.u16gw.com.base.net_work.bean.DataConvert
import auth.u16gw.com.base.net_work.callback.IError
import auth.u16gw.com.base.net_work.callback.IFailure
import auth.u16gw.com.base.net_work.callback.ISuccess
import auth.u16gw.com.base.recycler.JssBaseQuickAdapter
import auth.u16gw.com.base.recycler.JssBaseViewHolder
import auth.u16gw.com.body.tribute.sub_page.charge.bean.StoreExchangeBean
import auth.u16gw.com.body.tribute.sub_page.charge.bean.StoreExchangeOrder

/**
 * The store exchange page's content: the user's applications (/storeExchangeList) with their
 * status. The apply button's text comes from the server through mApplyOrderText.
 */
class StoreExChangeV3ContentViewHolder(activity: Activity, mParentView: ViewHolderPanelView) : AbsViewHolder(activity, mParentView) {

    /**
     * Must be set before initView to receive the default text; set later, it only ever gets the
     * server's text.
     */
    var mApplyOrderText: ((String) -> Unit)? = null

    private var mLoading: StateLayout? = null
    private var mAdapter: JssBaseQuickAdapter<StoreExchangeOrder>? = null
    private var isLoaded = false

    override fun getLayoutId(): Int = R.layout.main_store_exchange_v3_content_view_holder

    override fun layoutParams(): FrameLayout.LayoutParams =
        FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    override fun initView() {
        mLoading = mContentView?.findViewById(R.id.mLoading)
        mLoading?.setNoBackground(true)
        mLoading?.mRetryListener = { onFirstLoading() }
        // The status text comes from the server; only its color is picked here through
        // statusColor.
        mAdapter = object : JssBaseQuickAdapter<StoreExchangeOrder>(R.layout.main_store_exchange_fragment_item) {
            override fun convert(holder: JssBaseViewHolder, item: StoreExchangeOrder?) {
                holder.setText(R.id.main_order_num, item?.orderNum)
                    .setText(R.id.main_apply_date, item?.date)
                    .setText(R.id.main_money, item?.money)
                    .setText(R.id.main_to_account_money, item?.toAccountMoney)
                    .setText(R.id.main_order_status, item?.statusText)
                    .setTextColor(R.id.main_order_status, ContextCompat.getColor(mContext, statusColor(item?.status)))
            }
        }
        mContentView?.findViewById<RecyclerView>(R.id.mRecyclerView)?.let {
            it.layoutManager = LinearLayoutManager(mContext)
            it.adapter = mAdapter
        }
        mApplyOrderText?.invoke(mContext.getString(R.string.store_exchange_apply))
    }

    /**
     * 1 is verified, 2 refused and 0 verifying. Null or any other value gets the default color.
     */
    private fun statusColor(status: Int?): Int = when (status) {
        1 -> R.color.store_exchange_on_verified
        2 -> R.color.store_exchange_on_pass_out
        0 -> R.color.store_exchange_on_verifying
        else -> R.color.store_exchange_default
    }

    /**
     * Runs each time the page shows; the loading state covers only the first load.
     */
    fun onFirstLoading() {
        // isLoaded turns true only on success, so after a failed first load each retry shows
        // loading again.
        if (!isLoaded) mLoading?.showLoading()
        RestClient.builder(DataConvert(StoreExchangeBean::class.java, true))
            .url("/storeExchangeList")
            .params("uid", UserInfo.getUserid())
            .params("token", UserInfo.getToken())
            .success(object : ISuccess<StoreExchangeBean> {
                override fun onSuccess(response: StoreExchangeBean?) {
                    isLoaded = true
                    // An empty or missing applyText leaves the current button text in place.
                    response?.applyText?.takeIf { it.isNotEmpty() }?.let { mApplyOrderText?.invoke(it) }
                    val list = response?.list.orEmpty()
                    mAdapter?.setList(list)
                    // An empty list shows the empty state, even when earlier loads had rows.
                    if (list.isEmpty()) mLoading?.showEmpty() else mLoading?.showContent()
                }
            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    // After any successful load, errors change nothing on screen and the old rows
                    // stay.
                    if (!isLoaded) {
                        mLoading?.setErrorTextEx(msg)
                        mLoading?.showError()
                    }
                }
            })
            .failure(object : IFailure {
                override fun onFailure() {
                    if (!isLoaded) {
                        mLoading?.setErrorTextEx(mContext.getString(R.string.str_not_network))
                        mLoading?.showError()
                    }
                }
            })
            .build()
            .post()
    }
}
