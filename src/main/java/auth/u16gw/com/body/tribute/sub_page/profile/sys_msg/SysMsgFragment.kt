/*
 * Shows the signed-in user's system messages in a list inside a StateLayout. onInitView wires the
 * back button, the list and the retry, then calls loadMsg once. loadMsg posts uid and token to
 * /sysMsgList, and the success callback replaces the adapter's rows and picks the empty or content
 * state. A failed request goes to the StateLayout through errorOn, whose retry listener runs
 * loadMsg again.
 */
package auth.u16gw.com.body.tribute.sub_page.profile.sys_msg

import android.os.Bundle
import android.view.View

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

import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

/**
 * 系统消息: the list /sysMsgList gives, newest first.
 */
class SysMsgFragment : JPlayBaseFragment() {

    private var mLoading: StateLayout? = null
    /**
     * One row per SysMsgBean: title, content and time, each passed on as null when the server left
     * it out.
     */
    private val mAdapter = object : JssBaseQuickAdapter<SysMsgBean>(R.layout.main_sys_msg_fragment_item) {
        override fun convert(holder: JssBaseViewHolder, item: SysMsgBean?) {
            holder.setText(R.id.mMsgTitle, item?.title)
                .setText(R.id.mMsgTxt, item?.content)
                .setText(R.id.mTime, item?.time)
        }
    }

    override fun getLayoutId(): Int = R.layout.main_sys_msg_fragment_header

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mLoading = view.findViewById(R.id.mLoading)
        mLoading?.setNoBackground(true)
        // Retry repeats the whole request, so it also puts the layout back into its loading state.
        mLoading?.mRetryListener = { loadMsg() }
        view.findViewById<View>(R.id.mNavBack).setOnClickListener { pop() }
        view.findViewById<RecyclerView>(R.id.mRecyclerView).let {
            it.layoutManager = LinearLayoutManager(_mActivity)
            it.adapter = mAdapter
        }
        loadMsg()
    }

    private fun loadMsg() {
        // Shown on each call, retries included, so the old list stays covered until a reply
        // arrives.
        mLoading?.showLoading()
        RestClient.builder(DataConvert<PageList<SysMsgBean>>(object : TypeToken<PageList<SysMsgBean>>() {}.type))
            .url("/sysMsgList")
            .params("uid", UserInfo.getUserid())
            .params("token", UserInfo.getToken())
            .success(object : ISuccess<PageList<SysMsgBean>> {
                override fun onSuccess(response: PageList<SysMsgBean>?) {
                    // A null response or a null list counts as empty: the adapter is cleared and
                    // the empty state shows.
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
        /**
         * Arguments are an empty Bundle; the page takes no parameters.
         */
        fun newInstance(): SysMsgFragment {
            val fragment = SysMsgFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}

data class SysMsgBean(
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("content")
    val content: String? = null,
    @SerializedName("time")
    val time: String? = null)
