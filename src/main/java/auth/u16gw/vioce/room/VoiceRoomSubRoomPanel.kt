/*
 * Shows a channel's rooms and its online users as two lists in a ViewSwitcher, with a RadioGroup
 * choosing which list is visible. Both lists are filled by RestClient POST requests that send the
 * current channel's id, and the current channel is read from the `chanelItem` supplier at the
 * start of each request or click. `initView` wires the views, adapters and retry actions, then
 * loads both lists through `refresh`. Tapping a room saves it as the last position in
 * `VoiceRoomHelper` and checks runtime permissions. It then hands the room to `onItemClick` at
 * most once while the helper's enter flag stays false.
 */
package auth.u16gw.vioce.room

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import auth.u16gw.com.R
import auth.u16gw.com.base.apply.ToastView
import auth.u16gw.com.base.apply.listview_adapter.CommonListviewAdapter
import auth.u16gw.com.base.apply.listview_adapter.ListviewViewHolder
import auth.u16gw.com.base.apply.netUrl
import auth.u16gw.com.base.gadgets.abs_view_holder.AbsViewHolder
import auth.u16gw.com.base.gadgets.loading_layout.LoadingLayout
import auth.u16gw.com.base.net_work.RestClient
import auth.u16gw.com.base.net_work.bean.DataConvert
import auth.u16gw.com.base.net_work.callback.IError
import auth.u16gw.com.base.net_work.callback.IFailure
import auth.u16gw.com.base.net_work.callback.ISuccess
import auth.u16gw.vioce.room.agora_sdk.VoiceRoomHelper

import com.blankj.utilcode.util.DebouncingUtils

class VoiceRoomSubRoomPanel(context: Context, mParentView: ViewGroup): AbsViewHolder(context, mParentView),
AdapterView.OnItemClickListener {
    /**
     * Supplies the channel being shown. Because it is invoked again on every fetch and click,
     * swapping what it returns and calling `refresh` retargets the panel.
     */
    var chanelItem:(()-> ChanelInfoItem?)?=null
    var onItemClick:((bean:RoomInfo?)->Unit)?=null
    /**
     * Called after each successful room-list fetch, with the channel whose `currentRooList` was
     * just replaced by the response.
     */
    var upDateChanelItem:((bean: ChanelInfoItem?)->Unit)?=null
    private var mViewSwitcher: ViewSwitcher? = null
    private var mRoomInfoList: ListView? = null
    var mOnLineLoading:LoadingLayout?=null
    private var mRoomInfoLoading:LoadingLayout?=null
    private var mOnLinelList: ListView? = null
    private var mCheckGroup: RadioGroup? = null

    companion object{
        private val TAG = "VoiceRoomSubRoomPanel"
    }

    override fun initView() {
        mOnLineLoading = mContentView?.findViewById(R.id.mOnLineLoading)
        mRoomInfoLoading = mContentView?.findViewById(R.id.mRoomInfoLoading)
        mViewSwitcher = mContentView?.findViewById(R.id.mViewSwitcher)
        mRoomInfoList = mContentView?.findViewById(R.id.mRoomInfoList)
        mOnLinelList = mContentView?.findViewById(R.id.mOnLinelList)
        mCheckGroup = mContentView?.findViewById(R.id.mCheckGroup)
        // Runs before the listener is attached, so the switcher matches whichever button is
        // already checked.
        showLayer()
        // Each tab change refetches that tab's list, and the request shows its loading state.
        mCheckGroup?.setOnCheckedChangeListener { _, checkedId ->
            showLayer()
            when (checkedId) {
                R.id.mRoom -> {
                    getRoomList()
                }
                R.id.mOnline -> {
                    channelOnlineUsers()
                }
            }
        }
        // The adapters must exist before `refresh` below, because the fetch callbacks push results
        // into them through `replace`.
        setOnLinelListAdapter()
        setOnRoomInfoListAdapter()


        mOnLineLoading?.setMRetryListener {
            channelOnlineUsers()
        }

        mRoomInfoLoading?.setMRetryListener{
            getRoomList()
        }
        refresh()


    }

    /**
     * Index of the switcher child now on screen. It starts at 0 because the switcher initially
     * displays its first child.
     */
    private var showIndex = 0
    // child 1 of the switcher is the online list, child 0 the room list
    private fun showLayer() {
        // The elvis operator binds tighter than `==`, so a missing group counts as the room tab.
        // For example, with `showIndex` 0 and the online tab checked, `next` is 1, the difference
        // is 1, and `showNext` runs.
        val next = if (mCheckGroup?.checkedRadioButtonId?:R.id.mRoom == R.id.mOnline) 1 else 0
        if (next - showIndex == 1) {
            mViewSwitcher?.showNext()
        } else if (next - showIndex == -1) {
            mViewSwitcher?.showPrevious()
        } else if (next - showIndex == 0) {

        } else {
            mViewSwitcher?.setDisplayedChild(next)
        }
        showIndex = next
    }


    override fun getLayoutId(): Int {
        return    R.layout.voice_room_main_voice_room_sub_room_panel
    }

    /**
     * Makes the panel fill its parent in both directions.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val layoutParams = super.layoutParams()
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        return layoutParams
    }
    var mOnLinelListAdapter:CommonListviewAdapter<OnLineItem>?=null
    private fun setOnLinelListAdapter(){
        val mAdapter = object : CommonListviewAdapter<OnLineItem>(
            mContext,
            R.layout.voice_room_on_line_list_item,
            mutableListOf<OnLineItem>()
        ) {
            // Shows an empty title when the nickname is missing, and passes -1 as the role image
            // when there is no item.
            override fun convert(viewHolder: ListviewViewHolder?, item: OnLineItem?, position: Int) {
                viewHolder?.setText(R.id.mTitle,item?.nickname?:"")?.apply {
                    this.setImageResource(R.id.mRole,item?.onRole()?:-1)
                }
            }
        }
        mOnLinelListAdapter = mAdapter
        mOnLinelList?.adapter = mAdapter
        mOnLinelList?.onItemClickListener = this
    }

    private var mRoomInfoListAdapter:CommonListviewAdapter<RoomInfo>?=null
    private fun setOnRoomInfoListAdapter(){
        val mAdapter = object : CommonListviewAdapter<RoomInfo>(
            mContext,
            R.layout.voice_room_chanel_info_list_item,
            mutableListOf<RoomInfo>()
        ) {
            // Shows the online count (0 when missing), then open or closed text and colour from
            // `isOpen`. The background is marked selected only on the row matching
            // `mChanelListPos`.
            override fun convert(viewHolder: ListviewViewHolder?, item: RoomInfo?, position:Int) {
                viewHolder?.setText(R.id.mTitle,item?.roomName)?.run {
                    this.setText(R.id.mDes,"${item?.onlineNumber?:0}")
                }?.run {
                    this.setText(R.id.mStatus,if(item?.isOpen()==true)mContext.getString(R.string.vr_room_open) else mContext.getString(R.string.vr_room_close))
                }?.run {
                    this.setTextColor(R.id.mStatus,if(item?.isOpen()==true)ContextCompat.getColor(mContext,R.color.voice_room_green) else ContextCompat.getColor(mContext,R.color.voice_room_gray))
                }?.run {
                    this.setViewSelected(R.id.mBg,position == mChanelListPos)
                }
            }
        }
        mRoomInfoListAdapter = mAdapter
        mRoomInfoList?.adapter = mAdapter
        mRoomInfoList?.onItemClickListener = this
    }

    /**
     * Row to highlight as the last entered room. The value -1 matches no row, so nothing is
     * highlighted.
     */
    private var mChanelListPos = -1
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Both lists use this listener, but only room-list taps are handled, so taps on online
        // users do nothing.
        when (parent?.getId()) {
            R.id.mRoomInfoList->{
                val mChanelInfoItem = chanelItem?.invoke()
                // Rooms in a password-protected channel are not entered from here.
                if(mChanelInfoItem?.isPassword==true){
                    return
                }
                // A throwaway view stands in when none is passed, so the debounce check still has
                // a key.
                val mView: View = view?:View(mContext)
                if(DebouncingUtils.isValid(mView)){
                    // Attaches the channel and its latest room list to the tapped room before it
                    // goes to the callback.
                    val item = mRoomInfoListAdapter?.getItem(position)
                        ?.apply {
                            mRoomInfoParent = mChanelInfoItem?.currentRooList
                            chanelInfo = mChanelInfoItem
                    }
                    mChanelListPos = position

                    // Stores the channel id (0 when missing), the channel position (-1 when
                    // missing), and the room id and row. `getRoomList` reads these back to restore
                    // the highlight.
                    VoiceRoomHelper.getInstance().onLastChanelPos(
                        LastChanelPos((mChanelInfoItem?.id?:0).toString(),
                        mChanelInfoItem?.pos?:-1,
                        RoomPos(item?.roomId?:"",position))
                    )

                    // A remembered grant skips the prompt. Otherwise only open rooms, or rooms
                    // passing `isOw`, may ask for permissions, and any other room gets a waiting
                    // toast.
                    if (VoiceRoomHelper.getInstance().isPermissionsAllowed()) {
                        intoRoom(item)
                    } else {
                        if(item?.isOpen()==true||item?.isOw()==true){
                            aboutPermissions { allowed ->
                                VoiceRoomHelper.getInstance().setPermissionsAllowed(allowed)
                                if (allowed) {
                                    intoRoom(item)
                                } else {
                                    mContext?.let { ToastView.toastInfo(it,mContext.getString(R.string.voice_room_perssim)) }
                                }
                            }
                        }else{
                            mContext?.let { ToastView.toastInfo(it,mContext.getString(R.string.vr_ow_waiting_open_room)) }
                        }

                    }
                }
            }
        }
    }

    /**
     * The enter flag is set before the callback fires, so later taps are ignored until other code
     * clears it.
     */
    private fun intoRoom(item: RoomInfo?){
        if(!VoiceRoomHelper.getInstance().isEnter()){
            VoiceRoomHelper.getInstance().setEnter(true)
            onItemClick?.invoke(item)
        }
    }

    /**
     * If the permissions are already held, the callback runs synchronously and no launcher is
     * registered.
     */
    private fun aboutPermissions(callBack: (Boolean) -> Unit) {
        if (VoiceRoomHelper.getInstance().checkPermissions(mContext)) {
            callBack(true)
            return
        }

        onRequestPermissions { allow ->
            if (allow) {
                callBack(true)
            } else {
                callBack(false)
            }
        }.launch(VoiceRoomHelper.getInstance().getRequiredPermissions())
    }

    /**
     * The context must be an `AppCompatActivity` or the cast throws. Registering on the registry
     * directly, instead of through `registerForActivityResult`, allows this after the activity has
     * started. The callback receives false as soon as any permission in the result is denied, and
     * true otherwise, which includes an empty result.
     */
    private fun onRequestPermissions(callBack: (Boolean) -> Unit): ActivityResultLauncher<Array<String>> {
        return (mContext as AppCompatActivity).activityResultRegistry
            .register(createKey(), ActivityResultContracts.RequestMultiplePermissions()) { result ->
                result.values.forEach { value ->
                    if (!value) {
                        callBack(false)
                        return@register
                    }
                }
                callBack(true)
            }
    }

    /**
     * Builds a fresh registry key for each request from five letters, each 97 plus a value from 0
     * to 24, so 'a' through 'y'. An example is "VoiceRoomSubRoomPanel_" followed by five such
     * letters.
     */
    private fun createKey():String{
        val sb = StringBuilder()
        for (i in 0 until 5) {
            val c = (97 + ((Math.random() * 25).toInt()))
            sb.append(c.toChar())
        }
        return "VoiceRoomSubRoomPanel_" + sb
    }

    /**
     * Updates the header from the current channel, selects the room tab, then loads both lists.
     */
    fun refresh(){
        val mChanelInfoItem = chanelItem?.invoke()
        mContentView?.findViewById<ImageView>(R.id.mAvatar)?.netUrl(mChanelInfoItem?.logo?:"")
        mContentView?.findViewById<TextView>(R.id.mChanelName)?.text = mChanelInfoItem?.name?:""

        mCheckGroup?.check(R.id.mRoom)
        getRoomList()
        // Loads the online list silently: the count label and rows still update, but the loading
        // layout shows no progress, error or empty state.
        channelOnlineUsers(false)
    }

    private fun getRoomList(){
        mRoomInfoLoading?.showLoading()
        val mChanelInfoItem = chanelItem?.invoke()
        // These are captured before the request so the callback compares against the saved
        // position as it was when the fetch began. For example, a saved channel "12" and a current
        // id 12 give "12" == "12", and the saved room id is then searched for in the response.
        val mLastChanelPos = VoiceRoomHelper.getInstance().onLastChanelPos()?.chanelId?:""
        val mLastRoomId = VoiceRoomHelper.getInstance().onLastChanelPos()?.mRoomPos?.roomId?:""
        val mIsThisChanelList = (mChanelInfoItem?.id.toString() == mLastChanelPos)
        RestClient.builder(DataConvert<RoomList>(RoomList::class.java))
            .url("/roomlist")
            .params("channel_id", mChanelInfoItem?.id ?: "")
            .success(object : ISuccess<RoomList> {
                override fun onSuccess(response: RoomList?) {
                    mRoomInfoLoading?.showContent()
                    // Restores the highlight to the row whose room id matches the saved one, but
                    // only within the same channel.
                    response?.list?.forEachIndexed { index, item->
                        if(mIsThisChanelList&&mLastRoomId==item.roomId){
                            mChanelListPos = index
                        }
                    }
                    mChanelInfoItem?.currentRooList = response
                    upDateChanelItem?.invoke(mChanelInfoItem)
                    mContentView?.findViewById<TextView>(R.id.mChanelDes)?.text = response?.announcement?:""
                    // Puts the room count into the room tab's label.
                    mContentView?.findViewById<TextView>(R.id.mRoom)?.text = mContext.getString(R.string.voice_room_ls_title,"${response?.list?.size?:0}")
                    mRoomInfoListAdapter?.replace(response?.list)
                }
            })
            .error(object : IError {
                // A server error shows its message in the error state, while a transport failure
                // shows the empty state instead.
                override fun onError(code: Int, msg: String) {
                    mRoomInfoLoading?.setErrorText(msg)
                    mRoomInfoLoading?.showError()
                }
            })
            .failure(object : IFailure {
                override fun onFailure() {
                    mRoomInfoLoading?.showEmpty()
                }
            })
            .build()
            .post()
    }
    /**
     * When `turnOnTheProgress` is false, the loading layout is left untouched in every outcome.
     */
    private fun channelOnlineUsers(turnOnTheProgress:Boolean=true){
        val mChanelInfoItem = chanelItem?.invoke()
        if(turnOnTheProgress)
        mOnLineLoading?.showLoading()
        RestClient.builder(DataConvert<OnLineItemWrapper>(OnLineItemWrapper::class.java))
            .url("/channelOnlineUsers")
            .params("channel_id", mChanelInfoItem?.id ?: "")
            .success(object : ISuccess<OnLineItemWrapper> {
                override fun onSuccess(response: OnLineItemWrapper?) {
                    if(turnOnTheProgress)
                    mOnLineLoading?.showContent()
                    mContentView?.findViewById<TextView>(R.id.mOnline)?.text = mContext.getString(R.string.voice_room_on_line_ls_title,"${response?.onlineCount?:0}")
                    mOnLinelListAdapter?.replace(response?.users)
                }
            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    if(turnOnTheProgress){
                        mOnLineLoading?.setErrorText(msg)
                        mOnLineLoading?.showError()
                    }
                }
            })
            .failure(object : IFailure {
                override fun onFailure() {
                    if(turnOnTheProgress)
                    mOnLineLoading?.showEmpty()
                }
            })
            .build()
            .post()
    }


}
