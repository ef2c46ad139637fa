/*
 * A service page (pageId 2) of an IGiftBagSubPage host. It lists common questions from
 * /serviceIssueList and offers three buttons that start child fragments. The list is requested in
 * onLazyInitView rather than onInitView, so nothing loads until the fragment's lazy init. Retry
 * and errors go through the StateLayout. The host records whether the page is opened through
 * onPageOpenedStatus and reads it back with isPageOpened. The support-visibility callbacks are
 * forwarded to the page's own onPageSupportVisible and onPageSupportInvisible hooks.
 */
package auth.u16gw.com.body.tribute.sub_page.service

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import auth.u16gw.com.R
import auth.u16gw.com.base.JPlayBaseFragment
import auth.u16gw.com.base.gadgets.statelayout.StateLayout
import auth.u16gw.com.base.gadgets.statelayout.errorOn
import auth.u16gw.com.base.net_work.RestClient
import auth.u16gw.com.base.net_work.bean.DataConvert
import auth.u16gw.com.base.net_work.callback.ISuccess
import auth.u16gw.com.base.recycler.JssBaseQuickAdapter
import auth.u16gw.com.base.recycler.JssBaseViewHolder
import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.com.body.tribute.sub_page.IGiftBagSubPage
import auth.u16gw.com.body.tribute.sub_page.PageList
import auth.u16gw.com.body.tribute.sub_page.service.sub_page.my_issue_history.MyHistoryFragment
import auth.u16gw.com.body.tribute.sub_page.service.sub_page.my_issue_history.MyIssueSendFragment
import auth.u16gw.com.body.tribute.sub_page.service.sub_page.on_line.OnLineFragment

import com.blankj.utilcode.util.DebouncingUtils
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

/**
 * 客服中心 (page 2): the common questions (/serviceIssueList) and the ways to the service:
 * send an issue, my issues and online service. Logged out, only the questions and the online
 * service show.
 */
class ServiceV2Fragment : JPlayBaseFragment(), IGiftBagSubPage, View.OnClickListener {

    /**
     * Written only by onPageOpenedStatus and read only by isPageOpened; nothing in this class
     * flips it itself.
     */
    private var onViewOpened = false
    private var mLoading: StateLayout? = null
    private val mAdapter = object : JssBaseQuickAdapter<ServiceIssueBean>(R.layout.main_service_fragment_list_item) {
        override fun convert(holder: JssBaseViewHolder, item: ServiceIssueBean?) {
            holder.setText(R.id.mTitle, item?.title)
                .setText(R.id.mDes, item?.content)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setMSuperBackPressedSupport(false)
    }

    override fun getLayoutId(): Int = R.layout.main_service_fragment_fixed_header

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        // Uses the same resource that title() gives the host, so the header matches the page's
        // label.
        view.findViewById<TextView>(R.id.mTitle).setText(title())
        mLoading = view.findViewById(R.id.mLoading)
        mLoading?.setNoBackground(true)
        mLoading?.mRetryListener = { loadIssues() }
        view.findViewById<RecyclerView>(R.id.mRecyclerView).let {
            it.layoutManager = LinearLayoutManager(_mActivity)
            it.adapter = mAdapter
        }
        // Read once, when the view is built. If the user logs in or out while this view lives, the
        // buttons keep the visibility they had.
        val isLogOut = U16gwSDK.userEvent().isLogOut()
        intArrayOf(R.id.mHandOver, R.id.mService, R.id.mOnline).forEach { id ->
            view.findViewById<View>(id).let {
                it.setOnClickListener(this)
                // Every button gets the listener. When logged out, mHandOver and mService are
                // hidden, so only mOnline can be tapped.
                if (isLogOut && id != R.id.mOnline) it.visibility = View.GONE
            }
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The first load waits for lazy init; after that, only the StateLayout retry runs
        // loadIssues again.
        loadIssues()
    }

    private fun loadIssues() {
        mLoading?.showLoading()
        // No uid or token is sent; this list does not depend on the user.
        RestClient.builder(DataConvert<PageList<ServiceIssueBean>>(object : TypeToken<PageList<ServiceIssueBean>>() {}.type))
            .url("/serviceIssueList")
            .success(object : ISuccess<PageList<ServiceIssueBean>> {
                override fun onSuccess(response: PageList<ServiceIssueBean>?) {
                    val list = response?.list.orEmpty()
                    mAdapter.setList(list)
                    if (list.isEmpty()) mLoading?.showEmpty() else mLoading?.showContent()
                }
            })
            .errorOn(mLoading)
            .build()
            .post()
    }

    override fun onClick(v: View) {
        // DebouncingUtils drops a repeated tap on the same view within its interval, so a double
        // tap starts only one fragment.
        if (!DebouncingUtils.isValid(v)) return
        when (v.id) {
            R.id.mHandOver -> start(MyIssueSendFragment.newInstance(getString(R.string.service_send_issue)))
            R.id.mService -> start(MyHistoryFragment.newInstance(getString(R.string.m_on_line_issue)))
            // An empty work id makes OnLineFragment skip the message load and show only the chat
            // entry.
            R.id.mOnline -> start(OnLineFragment.newInstance(getString(R.string.service_on_line), ""))
        }
    }

    /**
     * requireView throws if the host calls this while the fragment has no view.
     */
    override fun onRootView(): View = requireView()

    override fun pageId(): Int = 2

    override fun icon(): Int = R.drawable.main_gift_floating_service

    override fun title(): Int = R.string.gift_floating_service

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    override fun isPageOpened(): Boolean = onViewOpened

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Forwards to the page hooks after the base class has handled visibility.
        onPageSupportVisible()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    companion object {
        fun newInstance(): ServiceV2Fragment {
            val fragment = ServiceV2Fragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}

/**
 * One common question: title and content, both nullable for keys the server omits.
 */
data class ServiceIssueBean(
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("content")
    val content: String? = null)
