/*
 * Shows the messages of one work order and a button into the chat. With a work id, onInitView
 * first asks LitePalHelper for the stored thread and then posts to /serviceWorkOrderMsg. The reply
 * replaces the list, scrolls to its end and is saved back under the same id. Stored rows are
 * applied only while the adapter is still empty, so they never replace rows already shown. Server
 * errors and network failures only show a toast, and the list keeps whatever it had.
 */
package auth.u16gw.com.body.tribute.sub_page.service.sub_page.on_line

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import auth.u16gw.com.R
import auth.u16gw.com.base.JPlayBaseFragment
import auth.u16gw.com.base.apply.ToastView
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.base.multi.JssBaseMultiAdapter
import auth.u16gw.com.base.net_work.RestClient
import auth.u16gw.com.base.net_work.bean.DataConvert
import auth.u16gw.com.base.net_work.callback.IError
import auth.u16gw.com.base.net_work.callback.IFailure
import auth.u16gw.com.base.net_work.callback.ISuccess
import auth.u16gw.com.base.recycler.JssBaseViewHolder
import auth.u16gw.com.body.db.LitePalHelper
import auth.u16gw.com.body.tribute.sub_page.PageList
import auth.u16gw.com.body.tribute.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import auth.u16gw.com.body.tribute.sub_page.service.sub_page.on_line.msg_list.view.videoview.GiftBagVideoPlayer
import auth.u16gw.im.ui.TempUserFragment

import com.blankj.utilcode.util.DebouncingUtils
import com.google.gson.reflect.TypeToken

/**
 * 在线客服: a ticket's thread (/serviceWorkOrderMsg, kept by LitePalHelper so it shows at once
 * next time) and the way into the chat (mChat opens TempUserFragment). Without a work id only
 * the chat entry shows.
 */
class OnLineFragment : JPlayBaseFragment() {

    private var mWorkId = ""
    /**
     * Each itemType constant of OnLineMsgBean is bound to its own layout, so a row's type picks
     * both its layout and its branch in convert.
     */
    private val mAdapter = object : JssBaseMultiAdapter<OnLineMsgBean>() {
        init {
            addItemType(OnLineMsgBean.USER_MSG, R.layout.main_provider_user_msg)
            addItemType(OnLineMsgBean.USER_IMG, R.layout.main_provider_user_msg_img)
            addItemType(OnLineMsgBean.USER_VIDEO, R.layout.main_provider_user_video)
            addItemType(OnLineMsgBean.SERVICE_MSG, R.layout.main_provider_service_msg_bean)
            addItemType(OnLineMsgBean.SERVICE_IMG, R.layout.main_provider_service_img_msg_bean)
            addItemType(OnLineMsgBean.SERVICE_VIDEO, R.layout.main_provider_service_video_bean)
        }

        // Time is set on every row. Text types fill mMsgTxt, image types load media as a url, and
        // the else branch takes the two VIDEO types, which hand media to the player.
        override fun convert(holder: JssBaseViewHolder, item: OnLineMsgBean) {
            holder.setText(R.id.mTime, item.time)
            when (item.itemType) {
                OnLineMsgBean.USER_MSG, OnLineMsgBean.SERVICE_MSG -> holder.setText(R.id.mMsgTxt, item.content)
                OnLineMsgBean.USER_IMG, OnLineMsgBean.SERVICE_IMG -> holder.setImageNetUrl(R.id.mMsgImg, item.media)
                else -> holder.getView<GiftBagVideoPlayer>(R.id.mGiftBagVideoPlayer).setUp(item.media)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.main_on_line_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        // Empty when missing; the load below is then skipped and only the chat button is useful.
        mWorkId = arguments?.getString("workId") ?: ""
        view.findViewById<TextView>(R.id.mNavBack).let {
            it.text = arguments?.getString("mTitle")
            it.setOnClickListener { pop() }
        }
        view.findViewById<View>(R.id.mChat).setOnClickListener {
            if (DebouncingUtils.isValid(it)) start(TempUserFragment.newInstance())
        }
        view.findViewById<RecyclerView>(R.id.mChatMsgList).let {
            it.layoutManager = LinearLayoutManager(_mActivity)
            it.adapter = mAdapter
        }
        if (mWorkId.isNotEmpty()) {
            // Shows cached rows only if nothing is in the adapter yet, then the network load runs
            // whether or not a cache existed.
            LitePalHelper.withLitePalHelper().findOnLineMsg(mWorkId) { if (mAdapter.data.isEmpty()) showMsg(it) }
            loadMsg()
        }
    }

    private fun showMsg(list: List<OnLineMsgBean>) {
        mAdapter.setList(list)
        // Jumps to the last message, for example position 4 of 5. view is null once the fragment's
        // view is gone, and the scroll is then skipped.
        view?.findViewById<RecyclerView>(R.id.mChatMsgList)?.scrollToPosition(list.size - 1)
    }

    private fun loadMsg() {
        RestClient.builder(DataConvert<PageList<OnLineMsgBean>>(object : TypeToken<PageList<OnLineMsgBean>>() {}.type))
            .url("/serviceWorkOrderMsg")
            .params("uid", UserInfo.getUserid())
            .params("token", UserInfo.getToken())
            .params("work_id", mWorkId)
            .success(object : ISuccess<PageList<OnLineMsgBean>> {
                override fun onSuccess(response: PageList<OnLineMsgBean>?) {
                    val list = response?.list.orEmpty()
                    showMsg(list)
                    // Saved after showing, and an empty reply is saved too, so the stored thread
                    // follows what the server last sent.
                    LitePalHelper.withLitePalHelper().saveOnLineMsg(mWorkId, list)
                }
            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    // The server's own message is shown as it came.
                    ToastView.toastInfo(_mActivity, msg)
                }
            })
            .failure(object : IFailure {
                override fun onFailure() {
                    // Fires when no reply came at all; it uses the app's fixed no-network text.
                    ToastView.toastInfo(_mActivity, getString(R.string.str_not_network))
                }
            })
            .build()
            .post()
    }

    companion object {
        fun newInstance(title: String, workId: String): OnLineFragment {
            return OnLineFragment().apply {
                // Both keys must match what onInitView reads. An empty workId means no thread is
                // loaded.
                arguments = bundleOf("mTitle" to title, "workId" to workId)
            }
        }
    }
}
