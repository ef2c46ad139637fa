/*
 * Shows the room's online users in a list panel with a loading layout, filling it from a server
 * request and keeping it current from view-model streams. initView builds the adapter over mData,
 * then starts the collectors: the first non-null room detail starts one request, offline uids
 * remove rows, and mOnLine either reloads quietly or replaces the rows. withRequest shows an error
 * with retry on failure; on success it sorts the users, replaces the rows and posts the new online
 * count. Tapping a row opens the user popup, and the panel removes itself when the fragment is
 * destroyed.
 */
package auth.u16gw.vioce.room.rooms.panels.sub

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import auth.u16gw.com.R
import auth.u16gw.com.base.apply.listview_adapter.CommonListviewAdapter
import auth.u16gw.com.base.apply.listview_adapter.ListviewViewHolder
import auth.u16gw.com.base.gadgets.abs_view_holder.AbsViewHolder
import auth.u16gw.com.base.gadgets.abs_view_holder.ViewHolderContentView
import auth.u16gw.com.base.gadgets.loading_layout.LoadingLayout
import auth.u16gw.vioce.room.rooms.IVoiceRoom
import auth.u16gw.vioce.room.rooms.panels.MicEntity

import kotlinx.coroutines.launch

class OnLineListPanel(context: Context, mParentView: ViewGroup) : AbsViewHolder(context , mParentView) , AdapterView.OnItemClickListener{
    private var mLoading: LoadingLayout? = null
    private  var  mOnLineListAdapter : CommonListviewAdapter<MicEntity>?=null;
    private val mData = mutableListOf<MicEntity>()

    /**
     * Cleared by firstRequest, so only the first non-null room detail starts a request; later
     * emissions are ignored.
     */
    private var isFirst = true
    override fun initView() {
        this.mLoading = mContentView?.findViewById(R.id.mLoading)

        var view = mContentView?.findViewById<ListView>(R.id.mOnLineList)
         mOnLineListAdapter = object : CommonListviewAdapter<MicEntity>(mContext, R.layout.voice_room_on_line_list_item ,mData){
            override fun convert(viewHolder: ListviewViewHolder?, item: MicEntity?, position: Int) {
                viewHolder?.setText(R.id.mTitle , item?.onName())
                    ?.setTextColor(R.id.mTitle , if(item?.isOw() == true) ContextCompat.getColor(mContext, R.color.voice_room_red) else ContextCompat.getColor(mContext, R.color.voice_room_white_color))
                    ?.setImageResource(R.id.mRole , item?.onRole()?:-1)
            }

        }
        view?.adapter = mOnLineListAdapter
        view?.onItemClickListener = this@OnLineListPanel

        onVoiceRoomProxy()?.fragment()?.lifecycleScope?.launch {
            // Both collectors run only while the fragment is STARTED and restart on each return to
            // STARTED; isFirst stops a restart from reloading.
            onVoiceRoomProxy()?.fragment()?.repeatOnLifecycle(Lifecycle.State.STARTED){
                launch {
                    // With no proxy or view model this collector ends at once and never collects.
                    val mRoomDetailV = onVoiceRoomProxy()?.viewModel()?.mRoomDetailV ?: return@launch
                    mRoomDetailV.collect{
                        if(it != null){
                            firstRequest()
                        }
                    }
                }
                launch {
                    val mOnOfflineFlow = onVoiceRoomProxy()?.viewModel()?.mOnOfflineFlow ?: return@launch
                    mOnOfflineFlow.collect{
                        // Matches are gathered first and removed afterwards, because removing from
                        // mData inside its own forEach would throw
                        // ConcurrentModificationException. Uids are compared as strings, so an
                        // entity with uid 42 matches "42", and every entity with that uid is
                        // removed.
                        val listToRemove = mutableListOf<MicEntity>()
                        it.forEach { uid->
                            mData.forEach { entity ->
                                if(entity.uid.toString() == uid){
                                    listToRemove.add(entity)
                                }
                            }

                        }
                        listToRemove.forEach {
                           mData.remove(it)
                        }
                        mOnLineListAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }

        /**
         * observer list when online list changes
         */
        onVoiceRoomProxy()?.fragment()?.viewLifecycleOwner?.let {
            // Tied to the view lifecycle owner. A refresh reloads without the spinner; otherwise
            // non-null data replaces the rows, and a null value changes nothing.
            onVoiceRoomProxy()?.viewModel()?.mOnLine?.observe(it){
                Log.d(TAG , "OnLineListPanel: $it")
                if(it?.refresh == true){
                    withRequest(false)
                }else{
                    it?.data?.let { ls -> notifyData(ls) }
                }
            }
        }
        // Retry reloads with the spinner shown.
        mLoading?.setMRetryListener{withRequest()}

    }

    fun notifyData(users : List<MicEntity>?){
        // Sorts ascending by order, with null counted as 0: orders 3, null, 1 come out as null, 1,
        // 3. A null list clears the rows.
        mOnLineListAdapter?.replace(users?.sortedBy {  it.order ?:0 } ?: emptyList())
    }

    fun firstRequest() {
        if(isFirst.not()){
            return
        }
        isFirst = false
        withRequest()
    }

    override fun getLayoutId(): Int {
        return R.layout.voice_room_in_room_voice_on_line_list;
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Ignores positions outside mData.
        if(position >=0 && position < mData.size){
            showPopup(mData[position])
        }
    }

    private fun showPopup(entity: MicEntity) {
        // The entity is retagged in place before its uid and type go to the popup.
        entity.mType = MicEntity.USER_ON_LINE
        onVoiceRoomProxy()?.showUserPopup(entity.uid.toString() , entity.mType ?: "")
    }


    fun onVoiceRoomProxy(): IVoiceRoom? {
        // When the proxy is not a IVoiceRoom, this returns null and every caller quietly does
        // nothing.
        return if (mContentView?.mCurrentProxy is IVoiceRoom) mContentView?.mCurrentProxy as IVoiceRoom
        else null
    }

    fun withRequest(isShowLoading : Boolean = true){
        if(isShowLoading){
            mLoading?.showLoading()
        }
        // The callback's users list is used directly, so it must not be null on success.
        onVoiceRoomProxy()?.service()?.mApiServiceEvent?.roomOnlineUsers(MicEntity.USER_ON_LINE) { success, users, errorMessage ->
            // A failed load keeps the list and count, and shows the error with retry.
            if (!success) {
                mLoading?.setErrorText(errorMessage)
                mLoading?.showError()
                return@roomOnlineUsers
            }
            mLoading?.showContent()
            // Each loaded user is tagged MIC_LIST; a tap later retags it USER_ON_LINE.
            users.forEach {
                it.mType = MicEntity.MIC_LIST
            }
            mOnLineListAdapter?.replace(users.sortedBy { it.order ?: 0 })
            // The count is posted only when mNum already holds a value; copy keeps its other
            // fields, and postValue also works from a background thread.
            onVoiceRoomProxy()?.viewModel()?.mNum?.value?.copy(onlineCount = users.size)?.let {
                onVoiceRoomProxy()?.viewModel()?.mNum?.postValue(it)
            }
        }
    }


    /**
     * Makes the panel fill its parent in both directions.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            width  = FrameLayout.LayoutParams.MATCH_PARENT
            height = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    override fun addObserver() {
        onVoiceRoomProxy()?.fragment()?.lifecycle?.addObserver(this)
    }

    override fun removeObserver() {
        onVoiceRoomProxy()?.fragment()?.lifecycle?.removeObserver(this)
    }

    /**
     * The base handling runs first, then the panel detaches itself on ON_DESTROY.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        super.onStateChanged(source, event)
        when(event){
            Lifecycle.Event.ON_DESTROY->{
                removeFromParent()
            }
            else -> {}
        }
    }
    /**
     * Entering simply makes the content visible, with no animation.
     */
    override fun enterInAnim(mPreView: ViewHolderContentView?) {
        mContentView?.setVisibility(View.VISIBLE)
    }

    companion object{
        private const val TAG = "OnLineListPanel"
    }
}
