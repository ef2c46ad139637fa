/*
 * Shows the room's on-mic users in a list with a loading layout, and keeps that list in step with
 * the voice room's view model. Rows come from a one-time server load, triggered by the first
 * non-null room detail, and from later pushes on mMicUp. Offline notices remove rows, and volume
 * events switch each row's speaking icon. Tapping a row opens the user popup for that uid. The
 * shared state is mData, which backs the adapter and which the offline and volume handlers edit in
 * place before asking the adapter to redraw.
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
import auth.u16gw.com.base.bean.UserInfoHolder
import auth.u16gw.com.base.gadgets.abs_view_holder.AbsViewHolder
import auth.u16gw.com.base.gadgets.abs_view_holder.ViewHolderContentView
import auth.u16gw.com.base.gadgets.loading_layout.LoadingLayout
import auth.u16gw.vioce.room.rooms.IVoiceRoom
import auth.u16gw.vioce.room.rooms.panels.MicEntity
import auth.u16gw.vioce.room.service.event.model.ServiceUserVolumeEvent

import kotlinx.coroutines.launch

class MicUpListPanel(context: Context, mParentView: ViewGroup) : AbsViewHolder(context, mParentView),
    AdapterView.OnItemClickListener {


    companion object {
        const val TAG = "HodlingOnListPanel"
    }

    private var mLoading: LoadingLayout? = null
    var mHodlingOnListViewAdapter: CommonListviewAdapter<MicEntity>? = null
    override fun initView() {
        mLoading = mContentView?.findViewById(R.id.mLoading)

        // Each redraw sets the row's index label, name and role icon. The title turns red for rows
        // where isOw() is true, and the speaking icon falls back to the listener drawable when
        // volumeIcon() gives null.
        mHodlingOnListViewAdapter = object : CommonListviewAdapter<MicEntity>(
            mContext,
            R.layout.voice_room_in_room_voice_hodling_on_list_item,
            mData
        ) {
            override fun convert(viewHolder: ListviewViewHolder?, item: MicEntity?, position: Int) {
                // Writes the row's current position back into the entity, so the stored pos
                // follows whatever order the list has at draw time.
                item?.pos = position
                viewHolder?.setText(R.id.mIndexTxt, "${position + 1}.")
                    ?.setText(R.id.mTitle, item?.onName())
                    ?.setImageResource(R.id.mRole, item?.onRole() ?: -1)
                    ?.setTextColor(R.id.mTitle, if (item?.isOw() == true) ContextCompat.getColor(mContext, R.color.voice_room_red) else ContextCompat.getColor(mContext, R.color.voice_room_white_color))
                    ?.setBgResource(R.id.mWordStatus, item?.volumeIcon() ?: R.drawable.vr_in_room_hodling_listener)
            }
        }

        mContentView?.findViewById<ListView>(R.id.mHodlingOnListView)?.apply {
            adapter = mHodlingOnListViewAdapter
            setOnItemClickListener(this@MicUpListPanel)
        }

        /**
         * flow来自Lifecycle
         **/
        onVoiceRoomProxy()?.fragment()?.lifecycleScope?.launch {
            val fragment = onVoiceRoomProxy()?.fragment() ?: return@launch
            // The collectors run only while the fragment is at least STARTED. They are cancelled
            // below that state and started again on return, so each flow is collected afresh after
            // every restart.
            fragment.repeatOnLifecycle(
                Lifecycle.State.STARTED
            ) {
                launch {
                    val viewModel = onVoiceRoomProxy()?.viewModel() ?: return@launch
                    viewModel.mRoomDetailV.collect {
                        it ?: return@collect
                        // Each new room detail reaches this call, but firstRequest lets only the
                        // first one start a load.
                        firstRequest()
                    }
                }
                launch {
                    val viewModel = onVoiceRoomProxy()?.viewModel() ?: return@launch
                    viewModel.mOnOfflineFlow.collect {
                        // Drops every row whose uid, as a string, is contained in the emitted
                        // offline value, then redraws.
                        mData.removeAll { entity ->
                            it.contains(entity.uid.toString())
                        }
                        mHodlingOnListViewAdapter?.notifyDataSetChanged()
                    }
                }
                launch {
                    val viewModel = onVoiceRoomProxy()?.viewModel() ?: return@launch
                    viewModel.mUserVolumeInfoFlow.collect {
                        it ?: return@collect
                        updateData(it)
                    }
                }
            }
        }


        onVoiceRoomProxy()?.fragment()?.viewLifecycleOwner?.let { lifecycleOwner ->
            onVoiceRoomProxy()?.viewModel()?.mMicUp?.observe(
                lifecycleOwner
            ) { data ->
                when {
                    // A refresh signal reloads from the server without the loading overlay; any
                    // other value replaces the rows directly, and a null payload is ignored.
                    data?.refresh == true -> {
                        withRequest(false)

                    }

                    else -> {
                        data?.data?.let { notifyData(it) }
                    }
                }
            }
        }

        // Retry from the error state reloads with the loading overlay shown.
        mLoading?.setMRetryListener {
            withRequest()
        }
    }

    fun updateData(event: ServiceUserVolumeEvent) {
        val volumes = event.volumes
        if (volumes != null) {
            for (info in volumes) {
                // A volume entry with uid 0 stands for the logged-in user. For example, uid 0 with
                // a logged-in id of 42 matches the row whose uid is "42". With no logged-in user
                // the id is "", so no row matches.
                val userid = if (info.uid == 0) UserInfoHolder.getInstance().getLogInUser()?.userid ?: "" else info.uid.toString()
                val entity = mData.firstOrNull {
                    it.uid.toString() == userid
                }
                var i = mData.indexOfFirst {
                    it.uid.toString() == userid
                }

                // Talking sets mvolume to 1 and silence sets it to 0; the row's icon comes from
                // volumeIcon() on the next redraw.
                entity?.mvolume = if (info.isTalking) 1 else 0
                if (i in 0..<mData.size) {
                    entity?.let {
                        mData[i] = it
                    }
                }
            }
        } else {
            // An event with no volume list clears the speaking state of every row.
            for (entity in mData) {
                entity.mvolume = 0
            }
        }
        mHodlingOnListViewAdapter?.notifyDataSetChanged()
    }


    override fun getLayoutId(): Int = R.layout.voice_room_in_room_voice_hodling_on_list

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
        Log.d(TAG, "onItemClick: ")
        // Checks the position against the adapter count before reading the item, so an
        // out-of-range click does nothing.
        if (position >= 0 && position < (mHodlingOnListViewAdapter?.count ?: 0)) {
            mHodlingOnListViewAdapter?.getItem(position)?.let {
                showPopup(it)
            }
        }
    }

    private fun showPopup(entity: MicEntity) {
        // The popup is always opened as MIC_UP, whatever type the row had after loading.
        entity.mType = MicEntity.MIC_UP
        onVoiceRoomProxy()?.showUserPopup(entity.uid.toString(), entity.mType ?: "")
    }

    private var isFirst = true

    fun firstRequest() {
        // Once cleared, the flag stays false for the life of this panel, so later calls return at
        // once.
        if (!isFirst) return
        isFirst = false
        withRequest()
    }

    fun withRequest(isShowLoading: Boolean = true) {
        if (isShowLoading) mLoading?.showLoading()
        // On success every loaded user is tagged MIC_LIST, the list is sorted by order with null
        // treated as 0, and the result is handed to the adapter.
        onVoiceRoomProxy()?.service()?.mApiServiceEvent?.roomOnlineUsers(MicEntity.MIC_UP) { success, users, message ->
            // A failed load keeps the list and count, and shows the error with retry.
            if (!success) {
                mLoading?.setErrorText(message)
                mLoading?.showError()
                return@roomOnlineUsers
            }
            mLoading?.showContent()
            users.run {
                forEach { entity ->
                    entity.mType = MicEntity.MIC_LIST
                }
                mHodlingOnListViewAdapter?.replace(sortedBy { it.order ?: 0 })
                // The on-mic count is updated only when mNum already holds a value. It gets the
                // number of loaded users, for example 5 users gives onMicNum 5.
                onVoiceRoomProxy()?.viewModel()?.mNum?.value?.let { numData ->
                    val copy = numData.copy(onMicNum = size)
                    onVoiceRoomProxy()?.viewModel()?.mNum?.postValue(copy)
                }
            }
        }
    }

    val mData: MutableList<MicEntity> = mutableListOf()

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            width = FrameLayout.LayoutParams.MATCH_PARENT
            height = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * Every view-model, fragment and service access goes through this cast, and each of those
     * accesses yields null when the content view or its proxy is not an IVoiceRoom.
     */
    fun onVoiceRoomProxy() = mContentView?.mCurrentProxy as? IVoiceRoom

    fun notifyData(users: List<MicEntity>?) {
        // A null list clears the rows. Otherwise the rows are sorted the same way as in a server
        // load.
        mHodlingOnListViewAdapter?.replace(users?.sortedBy { it.order ?: 0 } ?: emptyList())
    }

    // 添加观察者
    override fun addObserver() {
        onVoiceRoomProxy()?.fragment()?.lifecycle?.addObserver(this)
    }

    // 移除观察者
    override fun removeObserver() {
        onVoiceRoomProxy()?.fragment()?.lifecycle?.removeObserver(this)
    }

    // 生命周期事件回调
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        super.onStateChanged(source, event)
        when (event) {
            // Destroying the fragment detaches this panel's view from its parent.
            Lifecycle.Event.ON_DESTROY -> {
                removeFromParent()
            }

            else -> {}
        }
    }

    override fun enterInAnim(mPreView: ViewHolderContentView?) {
        // No enter animation runs; the panel just becomes visible.
        mContentView?.visibility = View.VISIBLE
    }
}
