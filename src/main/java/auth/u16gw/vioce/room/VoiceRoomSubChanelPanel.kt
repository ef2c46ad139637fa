/*
 * Shows a searchable channel list inside a parent view and tracks one selected row. initView finds
 * the views, binds an adapter over mData and starts the search pipeline. Typed keywords go into a
 * state flow, are debounced and deduplicated, then trigger onChanelList, which posts the keyword
 * to "/channellist" and replaces the rows. The selected index mChanelListPos is shared by row
 * rendering, click handling, the post-load selection, getItem and notifyItem.
 */
package auth.u16gw.vioce.room

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import auth.u16gw.com.R
import auth.u16gw.com.base.apply.listview_adapter.CommonListviewAdapter
import auth.u16gw.com.base.apply.listview_adapter.ListviewViewHolder
import auth.u16gw.com.base.gadgets.abs_view_holder.AbsViewHolder
import auth.u16gw.com.base.gadgets.loading_layout.LoadingLayout
import auth.u16gw.com.base.net_work.RestClient
import auth.u16gw.com.base.net_work.bean.DataConvert
import auth.u16gw.com.base.net_work.callback.IError
import auth.u16gw.com.base.net_work.callback.IFailure
import auth.u16gw.com.base.net_work.callback.ISuccess
import auth.u16gw.vioce.room.agora_sdk.VoiceRoomHelper
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged

class VoiceRoomSubChanelPanel(context: Context, mParentView: ViewGroup) : AbsViewHolder(context, mParentView), AdapterView.OnItemClickListener {
    companion object {
        private const val TAG = "VoiceRoomChanelPanel"
        /**
         * Debounce window in milliseconds: a keyword must stay unchanged this long before a search
         * runs.
         */
        private const val SEARCH_DEBOUNCE_TIME = 500L
    }

    private var mSearch: EditText? = null
    private var mChanelList: ListView? = null
    private var mChanelListAdapter: CommonListviewAdapter<ChanelInfoItem>? = null
    /**
     * Selected row index, -1 for none; a reload keeps the old index unless a row matches the last
     * channel.
     */
    private var mChanelListPos: Int = -1
    private var mChanelListLoading: LoadingLayout? = null
    /**
     * Trimmed search keyword; it is also the name parameter sent by onChanelList, so the starting
     * value "" is what gets sent before any typing.
     */
    private val mKeyWordFlow = MutableStateFlow("")
    private var mData: MutableList<ChanelInfoItem> = mutableListOf()
    /**
     * Called after a user click and after a load that leaves the selection inside the new list.
     */
    var onItemClicks: () -> Unit = {}

    override fun getLayoutId(): Int {
        return R.layout.voice_room_main_chanel_panel
    }

    override fun initView() {
        mSearch = mContentView?.findViewById<EditText>(R.id.mSearch)
        mChanelList = mContentView?.findViewById<ListView>(R.id.mChanelList)
        mChanelListLoading = mContentView?.findViewById(R.id.mChanelListLoading)

        mChanelListAdapter = object : CommonListviewAdapter<ChanelInfoItem>(mContext, R.layout.voice_room_main_chanel_item, mData) {
            override fun convert(viewHolder: ListviewViewHolder?, item: ChanelInfoItem?, position: Int) {
                // Stores the row position in the item so getItem and notifyItem can find its slot
                // later.
                item?.pos = position
                viewHolder?.let {
                    it.setText(R.id.mTitle, item?.name)
                        ?.setViewSelected(R.id.mPwdIcon, item?.isPassword == true)
                        ?.setText(R.id.mDes, (item?.onlineNumber ?: "").toString())
                        ?.setViewSelected(R.id.mBg, position == mChanelListPos)
                        ?.setViewSelected(R.id.mTitle, position == mChanelListPos)
                }
            }
        }
        mChanelList?.adapter = mChanelListAdapter
        mChanelList?.onItemClickListener = this
        setupSearchFlow()
    }

    @OptIn(kotlinx.coroutines.FlowPreview::class)
    private fun setupSearchFlow() {
        mSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Once a non-empty keyword arrives, isSearchFirst stays false, so clearing the
                // field back to empty still triggers a search.
                val keyword = (s ?: "").toString().trim()
                if (keyword.isNotEmpty()) {
                    isSearchFirst = false
                }
                mKeyWordFlow.value = keyword // 表单输入搜索内容
            }

        })

        // 在协程中设置时间防抖功能
        (mContext as? LifecycleOwner)?.lifecycleScope?.launch {
            // The initial "" value also passes the 500 ms debounce and reaches onSearch, where
            // isSearchFirst drops it.
            mKeyWordFlow
                .debounce(SEARCH_DEBOUNCE_TIME) // 500毫秒防抖
                .distinctUntilChanged()
                .collectLatest { keyword ->
                    Log.d(TAG, "搜索关键词：$keyword")
                    onSearch()
                }
        }
    }

    /**
     * Gates onSearch until the user has typed a non-empty keyword.
     */
    private var isSearchFirst = true
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        mChanelListPos = position
        // Redraws every row so the previously selected row loses its highlight.
        mChanelListAdapter?.notifyDataSetChanged()
        this.onItemClicks()
    }

    private fun onSearch() {
        if (isSearchFirst) return
        onChanelList()
    }

    fun onChanelList() {
        // A retry reruns the request with whatever keyword is current at that time.
        mChanelListLoading?.setMRetryListener { onChanelList() }
        mChanelListLoading?.showLoading()
        RestClient.builder(DataConvert<ChanelInfoItemWrapper>(ChanelInfoItemWrapper::class.java))
            .url("/channellist")
            .params("name", mKeyWordFlow.value)
            .success(object : ISuccess<ChanelInfoItemWrapper> {
                override fun onSuccess(response: ChanelInfoItemWrapper?) {
                    mChanelListLoading?.showContent()
                    // Selects the row whose id, as a string, equals the last channel's chanelId;
                    // if several match, the last one wins, and if none match, the old index stays.
                    var lastChanelPos = VoiceRoomHelper.getInstance().onLastChanelPos()
                    val lastChanelId = lastChanelPos?.chanelId
                    response?.ls?.forEachIndexed { index, voiceChanelBean ->
                        if (voiceChanelBean.id.toString() == lastChanelId) {
                            mChanelListPos = index
                        }
                    }
                    mChanelListAdapter?.replace(response?.ls)
                    // Example: old index 5 and a reply of 3 rows with no match leaves the index at
                    // 5, so neither the redraw nor onItemClicks runs.
                    if (mChanelListPos in 0..<(response?.ls?.size ?: 0)) {
                        mChanelListAdapter?.notifyDataSetChanged()
                        onItemClicks()
                    }
                    // A null or empty list switches to the empty view right after showContent.
                    if (response?.ls.isNullOrEmpty()) mChanelListLoading?.showEmpty()
                }
            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    mChanelListLoading?.setErrorText(msg)
                    mChanelListLoading?.showError()
                }
            })
            .failure(object : IFailure {
                override fun onFailure() {
                    // A transport failure shows the empty view, not the error view.
                    mChanelListLoading?.showEmpty()
                }
            })
            .build()
            .post()
    }

    public fun getItem(): ChanelInfoItem? {
        // Returns null when nothing is selected or the index lies beyond mData.
        if (mChanelListPos in 0..<mData.size) {
            var item = mData[mChanelListPos];
            item.pos = mChanelListPos;
            return item
        }
        return null
    }

    public fun notifyItem(item: ChanelInfoItem?) {
        // The item goes back to the slot stored in its pos; a null item or an out-of-range pos is
        // ignored.
        var pos = item?.pos ?: -1
        if (item != null && pos in 0..<mData.size) {
            mData[pos] = item;
            mChanelListAdapter?.notifyDataSetChanged();
        }
    }


    override fun layoutParams(): FrameLayout.LayoutParams {
        val lp = super.layoutParams()
        // Makes the panel fill its parent in both directions.
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT
        lp.height = FrameLayout.LayoutParams.MATCH_PARENT
        return lp
    }


}
