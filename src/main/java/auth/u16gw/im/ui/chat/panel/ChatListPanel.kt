/*
 * Shows one chat's messages in a RecyclerView with a multi-type adapter, loading history through
 * ImModelCreator by the bean's chatId. initView loads the first page and scrolls to the newest
 * row; reaching the top calls loadOlder, which uses the topmost row's msgID as its anchor. The
 * isInit, isLoading and hasMore flags keep a single request in flight and stop paging once a page
 * comes back empty or fails.
 */
package auth.u16gw.im.ui.chat.panel

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import auth.u16gw.com.R
import auth.u16gw.com.base.gadgets.abs_view_holder.AbsViewHolder
import auth.u16gw.im.ui.TempUserBean

/**
 * 聊天列表: the chat's rows, oldest first. The newest page of history loads first; reaching the
 * top loads the page before it, until none is left.
 */
class ChatListPanel(context: Context, parent: ViewGroup) : AbsViewHolder(context, parent) {

    private var mBean: TempUserBean? = null
    private var onInit: (() -> Unit)? = null
    private var isInit = false
    private var isLoading = false
    private var hasMore = true
    private var mRecyclerView: RecyclerView? = null
    private val mAdapter = ImMultiAdapter(
        mutableListOf(), listOf(
            ImTextProvider(), ImTargetTextProvider(), ImImageProvider(),
            ImTargetImageProvider(), ImVideoProvider(), ImTargetVideoProvider()
        )
    )

    override fun getLayoutId() = R.layout.im_panel_chat_list

    override fun layoutParams() = FrameLayout.LayoutParams(-1, -1)

    /**
     * Must be set before initView runs, since the chatId is read there; without a bean an empty
     * chatId is sent.
     */
    fun setBean(bean: TempUserBean?) {
        mBean = bean
    }

    fun setOnInit(call: () -> Unit) {
        onInit = call
    }

    override fun initView() {
        mRecyclerView = mContentView?.findViewById<RecyclerView>(R.id.mRecyclerView)?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // canScrollVertically(-1) is false only at the very top, which asks for the
                    // next older page.
                    if (!recyclerView.canScrollVertically(-1)) loadOlder()
                }
            })
        }
        isLoading = true
        ImModelCreator.getHistoryMessageList(mBean?.chatId ?: "") { _, list ->
            isLoading = false
            isInit = true
            hasMore = !list.isNullOrEmpty()
            // Pages arrive newest first, so each is reversed and put in front of the rows already
            // shown.
            list?.let { mAdapter.addData(0, it.reversed()) }
            scrollToEnd()
            onInit?.invoke()
        }
    }

    private fun loadOlder() {
        if (!isInit || isLoading || !hasMore || mAdapter.data.isEmpty()) return
        isLoading = true
        ImModelCreator.getHistoryMessageList(mBean?.chatId ?: "", mAdapter.data[0].msgID) { ok, list ->
            isLoading = false
            // A failed or empty page ends paging for good; nothing sets hasMore back to true.
            hasMore = ok && !list.isNullOrEmpty()
            list?.let { mAdapter.addData(0, it.reversed()) }
        }
    }

    /**
     * A row with the same msgID (the video's placeholder) is replaced; any other is added at the
     * end.
     */
    fun addChatModel(model: ImModel) {
        val index = mAdapter.data.indexOfFirst { it.msgID == model.msgID }
        if (index >= 0) mAdapter.setData(index, model) else mAdapter.addData(model)
        scrollToEnd()
    }

    private fun scrollToEnd() {
        if (mAdapter.data.isNotEmpty()) mRecyclerView?.scrollToPosition(mAdapter.data.size - 1)
    }
}
