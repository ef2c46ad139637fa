/*
 * Shows a full-size panel listing the users on a voice room's mic list, backed by mData through a
 * CommonListviewAdapter. The content view's current proxy, cast to IVoiceRoom, supplies the
 * fragment, view model and service that everything here uses. The first non-null room detail
 * triggers withRequest to fetch the list from the service. After that, mMicList either asks for a
 * quiet reload or hands a ready list to notifyData, and the offline flow drops users who have
 * left. Both load paths update micNum in the view model's mNum, and tapping a row opens that
 * user's popup.
 */
package auth.u16gw.vioce.room.rooms.panels.sub

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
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

class MicListPanel(context: Context, mParentView: ViewGroup)
    : AbsViewHolder(context, mParentView), AdapterView.OnItemClickListener {

    companion object {
        private const val TAG = "HodlingListPanel"
    }

    internal var mHodlingListViewAdapter: CommonListviewAdapter<MicEntity>? = null
    private var mLoading: LoadingLayout? = null
    /**
     * mData is handed to the adapter when it is built; the offline handler removes entries from it
     * directly and then calls notifyDataSetChanged.
     */
    internal val mData = mutableListOf<MicEntity>()
    private var isFirst = true

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            width = FrameLayout.LayoutParams.MATCH_PARENT
            height = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }


    /**
     * Yields null when there is no content view or its proxy is not an IVoiceRoom, so every
     * chained call below then quietly does nothing.
     */
    internal fun onVoiceRoomProxy(): IVoiceRoom? =
        mContentView?.mCurrentProxy as? IVoiceRoom

    override fun getLayoutId(): Int = R.layout.voice_room_in_room_voice_hodling_list

    override fun initView() {
        mLoading = mContentView?.findViewById(R.id.mLoading)
        val mHodlingListView =
            mContentView?.findViewById<ListView>(R.id.mHodlingListView)
        mHodlingListViewAdapter = object : CommonListviewAdapter<MicEntity>(
            mContext, R.layout.voice_room_in_room_voice_hodling_list_item, this.mData
        ) {
            override fun convert(viewHolder: ListviewViewHolder?, item: MicEntity?, position: Int) {
                viewHolder?.setText(
                    R.id.mIndexTxt,
                    "${(item?.order ?: (position + 1))}."
                )
                    ?.setText(R.id.mTitle, item?.onName())
                    ?.setImageResource(R.id.mRole, item?.onRole() ?: -1)
            }
        }
        mHodlingListView?.adapter = mHodlingListViewAdapter
        mHodlingListView?.onItemClickListener = this

        // Both collectors run only while the fragment is at least STARTED and are restarted on
        // each start, so the room detail flow can emit again; firstRequest's guard keeps that from
        // reloading.
        onVoiceRoomProxy()?.fragment()?.lifecycleScope?.launch {
            onVoiceRoomProxy()?.fragment()
                ?.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    launch {
                        onVoiceRoomProxy()?.viewModel()
                            ?.mRoomDetailV?.collect {
                                if (it != null) {
                                    firstRequest()
                                }
                            }
                    }

                    launch {
                        onVoiceRoomProxy()?.viewModel()
                            ?.mOnOfflineFlow?.collect { mOfflineList ->
                                val offlineUserList = mutableListOf<MicEntity>()
                                // Offline ids are strings, so each uid is compared through
                                // toString, e.g. uid 42 matches "42". Matches are gathered first
                                // and removed afterwards, so mData is not changed while it is
                                // being iterated.
                                mOfflineList.forEach { uid ->
                                    mData.forEach { user ->
                                        if (user.uid.toString() == uid) {
                                            offlineUserList.add(user)
                                        }
                                    }
                                }
                                offlineUserList.forEach { user ->
                                    mData.remove(user)
                                }
                                mHodlingListViewAdapter?.notifyDataSetChanged()
                            }
                    }
                }
        }

        // Observed with the fragment's view lifecycle. refresh == true means reload from the
        // service without the spinner; otherwise a non-null data list is shown as is.
        onVoiceRoomProxy()?.fragment()?.viewLifecycleOwner?.let { lifecycleOwner ->
            onVoiceRoomProxy()?.viewModel()?.mMicList?.observe(lifecycleOwner) {
                if (it?.refresh == true) {
                    withRequest(false)
                } else {
                    val ls = it?.data
                    if (ls != null) {
                        notifyData(ls)
                    }
                }
            }
        }

        mLoading?.setMRetryListener {
            withRequest()
        }
    }

    // Only the first room detail event triggers the initial load
    fun firstRequest() {
        if (!isFirst) {
            return
        }
        isFirst = false
        withRequest(true)
    }

    fun notifyData(users: List<MicEntity>?) {
        // A null list shows as empty. A null order sorts as 0, so such entries come before those
        // with order 1.
        mHodlingListViewAdapter?.replace(
            users?.sortedBy { it.order ?: 0 } ?: listOf())

        // Only micNum is replaced, through copy of the current mNum value; nothing is posted while
        // mNum has no value yet.
        val mic = onVoiceRoomProxy()?.viewModel()
            ?.mNum?.value
            ?.copy(micNum = users?.size ?: 0)

        if (mic != null) {
            onVoiceRoomProxy()?.viewModel()
                ?.mNum?.postValue(mic)
        }

    }

    override fun addObserver() {
        onVoiceRoomProxy()?.fragment()?.lifecycle?.addObserver(this)
    }

    override fun removeObserver() {
        onVoiceRoomProxy()?.fragment()?.lifecycle?.removeObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        super.onStateChanged(source, event)
        when (event) {
            // When the fragment is destroyed, the panel detaches itself from its parent.
            Lifecycle.Event.ON_DESTROY -> removeFromParent()
            else -> {}
        }
    }

    override fun enterInAnim(mPreView: ViewHolderContentView?) {
        mContentView?.visibility = View.VISIBLE
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
        Log.d(TAG, "onItemClick: ")
        // Positions outside 0 to count - 1 are ignored, as is any click when there is no adapter.
        if (position < 0 || position >= (mHodlingListViewAdapter?.count ?: 0)) {
            return
        }
        mHodlingListViewAdapter?.getItem(position)?.let { entity ->
            showPopup(entity)
        }
    }

    private fun showPopup(entity: MicEntity) {
        // Tags the entity as MIC_LIST, and that type string is passed on to the user popup.
        entity.mType = MicEntity.MIC_LIST
        onVoiceRoomProxy()?.showUserPopup(entity.uid.toString(), entity.mType ?: "")
    }

    /**
     * The spinner shows by default, for the first load and for retry; the mMicList refresh path
     * passes false.
     */
    fun withRequest(isShowLoading: Boolean = true) {
        if (isShowLoading) {
            mLoading?.showLoading()
        }
        onVoiceRoomProxy()?.service()
            ?.mApiServiceEvent
            ?.roomOnlineUsers(MicEntity.MIC_LIST) { success, users, error ->
                // A failed load keeps the list and count, and shows the error with retry.
                if (!success) {
                    mLoading?.setErrorText(error)
                    mLoading?.showError()
                    return@roomOnlineUsers
                }
                mLoading?.showContent()
                // On success each user is tagged MIC_LIST, sorted and counted the same way as in
                // notifyData.
                users.forEach { entity ->
                    entity.mType = MicEntity.MIC_LIST
                }
                mHodlingListViewAdapter?.replace(users.sortedBy { it.order ?: 0 })

                val mic = onVoiceRoomProxy()?.viewModel()
                    ?.mNum?.value
                    ?.copy(micNum = users.size)
                if (mic != null) {
                    onVoiceRoomProxy()?.viewModel()
                        ?.mNum?.postValue(mic)
                }
            }
    }

}
