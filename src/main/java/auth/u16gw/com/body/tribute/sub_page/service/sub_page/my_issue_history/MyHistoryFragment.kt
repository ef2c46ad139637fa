/*
 * Lists the user's work orders from /serviceWorkOrderList. The title passed to newInstance labels
 * the back bar and is handed on to OnLineFragment together with the tapped row's work id.
 * onInitView only wires the views; loading happens in onSupportVisible and on retry. Because the
 * loading state shows only while the adapter is empty, reloading over an existing list refreshes
 * it without covering it.
 */
package auth.u16gw.com.body.tribute.sub_page.service.sub_page.my_issue_history

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import auth.u16gw.com.R
import auth.u16gw.com.base.JPlayBaseFragment
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.base.gadgets.statelayout.StateLayout
import auth.u16gw.com.base.gadgets.statelayout.errorOn
import auth.u16gw.com.base.net_work.RestClient
import auth.u16gw.com.base.net_work.bean.DataConvert
import auth.u16gw.com.base.net_work.callback.ISuccess
import auth.u16gw.com.base.recycler.JssBaseQuickAdapter
import auth.u16gw.com.base.recycler.JssBaseViewHolder
import auth.u16gw.com.body.tribute.sub_page.PageList
import auth.u16gw.com.body.tribute.sub_page.service.sub_page.on_line.OnLineFragment

import com.blankj.utilcode.util.DebouncingUtils
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

/**
 * 我提交的问题: the user's tickets (/serviceWorkOrderList); a tap opens the ticket's online page,
 * mHandOver a new ticket. The list reloads each time the page shows.
 */
class MyHistoryFragment : JPlayBaseFragment() {

    private var mTitle = ""
    private var mLoading: StateLayout? = null
    private val mAdapter = object : JssBaseQuickAdapter<WorkOrderBean>(R.layout.main_my_history_fragment_item_list) {
        override fun convert(holder: JssBaseViewHolder, item: WorkOrderBean?) {
            holder.setText(R.id.mTitle, item?.content)
                .setText(R.id.mStatusText, item?.status)
                .setText(R.id.mTime, item?.time)
        }
    }

    override fun getLayoutId(): Int = R.layout.main_my_history_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        // Empty string when the argument is missing, so the label and the title passed on are
        // blank rather than null.
        mTitle = arguments?.getString("mTitle") ?: ""
        view.findViewById<TextView>(R.id.mNavBack).let {
            it.text = mTitle
            it.setOnClickListener { pop() }
        }
        view.findViewById<View>(R.id.mHandOver).setOnClickListener {
            // Debounced like the other buttons, so a double tap opens one send page.
            if (DebouncingUtils.isValid(it)) start(MyIssueSendFragment.newInstance(getString(R.string.service_send_issue)))
        }
        mLoading = view.findViewById(R.id.mLoading)
        mLoading?.setNoBackground(true)
        mLoading?.mRetryListener = { loadHistory() }
        // A row whose work id is null or empty does nothing when tapped.
        mAdapter.setOnItemClickListener { _, v, position ->
            val workId = mAdapter.getItem(position).workId
            // The work id is checked first, so a tap on a row without an id does not use up the
            // debounce interval.
            if (!workId.isNullOrEmpty() && DebouncingUtils.isValid(v)) start(OnLineFragment.newInstance(mTitle, workId))
        }
        view.findViewById<RecyclerView>(R.id.mRecyclerView).let {
            it.layoutManager = LinearLayoutManager(_mActivity)
            it.adapter = mAdapter
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // This is the only automatic trigger: it fires on first show and again each time the page
        // comes back to the front.
        loadHistory()
    }

    private fun loadHistory() {
        // Example: on first show the list is empty, so the spinner shows. On a later return with 3
        // rows, they stay visible while the request runs.
        if (mAdapter.data.isEmpty()) mLoading?.showLoading()
        RestClient.builder(DataConvert<PageList<WorkOrderBean>>(object : TypeToken<PageList<WorkOrderBean>>() {}.type))
            .url("/serviceWorkOrderList")
            .params("uid", UserInfo.getUserid())
            .params("token", UserInfo.getToken())
            .success(object : ISuccess<PageList<WorkOrderBean>> {
                override fun onSuccess(response: PageList<WorkOrderBean>?) {
                    // A null response or a null list counts as empty, which clears the rows and
                    // shows the empty state.
                    val list = response?.list.orEmpty()
                    mAdapter.setList(list)
                    if (list.isEmpty()) mLoading?.showEmpty() else mLoading?.showContent()
                }
            })
            .errorOn(mLoading)
            .build()
            .post()
    }

    companion object {
        fun newInstance(title: String): MyHistoryFragment {
            // The key "mTitle" must match the one onInitView reads.
            return MyHistoryFragment().apply {
                arguments = bundleOf("mTitle" to title)
            }
        }
    }
}

/**
 * A ticket: work_id, what was sent, the server's status word and the time.
 */
data class WorkOrderBean(
    @SerializedName("work_id")
    val workId: String? = null,
    @SerializedName("content")
    val content: String? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("time")
    val time: String? = null)
