/*
 * Shows a voice room's text chat: a message list, an input box with a send button, and a keyboard
 * panel, with room info, view model, fragment, service and user popups all delegated to mProxy.
 * initView wires the views and subscribes to three sources: the view model's live-message and
 * retraction flows, and a history-loading LiveData that triggers a full reload from the service.
 * Sending goes through the service, and its reply is added like any incoming message. Every path
 * ends in addMsg, deleteMsg or addHistoryMsg, which edit the adapter built over mData. On
 * ON_DESTROY the keyboard listener is detached, the lists are cleared and the view is removed from
 * its parent.
 */
package auth.u16gw.vioce.room.rooms.panels

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import auth.u16gw.com.R
import auth.u16gw.com.base.apply.JssSpannableString
import auth.u16gw.com.base.apply.goneAlphaAnimation
import auth.u16gw.com.base.apply.visibleAlphaAnimation
import auth.u16gw.com.base.gadgets.abs_view_holder.AbsViewHolder
import auth.u16gw.com.base.recycler.JssBaseQuickAdapter
import auth.u16gw.com.base.recycler.JssBaseViewHolder
import auth.u16gw.vioce.room.agora_sdk.VoiceRoomDetail
import auth.u16gw.vioce.room.rooms.IVoiceRoom
import auth.u16gw.vioce.room.rooms.VoiceRoomViewModel
import auth.u16gw.vioce.room.service.VoiceRoomForegroundService
import auth.u16gw.vioce.room.service.event.model.VoiceRoomDataEvent
import auth.u16gw.im.views.kpswitch.util.KPSwitchConflictUtil
import auth.u16gw.im.views.kpswitch.util.KeyboardUtil
import auth.u16gw.im.views.kpswitch.widget.KPSwitchPanelFrameLayout

import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SizeUtils
import com.lxj.xpopup.core.BasePopupView

import kotlinx.coroutines.launch

import kotlin.math.abs

class RoomChatPanel(context: Context, mParentView: ViewGroup, private val mProxy: IVoiceRoom) :
    AbsViewHolder(context, mParentView), IVoiceRoom {

    companion object {
        private const val TAG = "RoomChatPanel"
    }

    override fun getLayoutId() = R.layout.voice_room_in_room_chat_panel

    /**
     * Message ids already taken during the current history load; add returning false marks a
     * repeat.
     */
    private val mFilter = mutableSetOf<String>()
    private var mSendSubLoad: View? = null
    private var mChat: EditText? = null
    private var mChatMsgList: RecyclerView? = null
    private var mSendSub: View? = null
    private var mAdapter: JssBaseQuickAdapter<ChatRoomEntity>? = null
    /**
     * Handed to the adapter at construction; addMsg, the item click check and scrollToBottom read
     * it to find positions.
     */
    private var mData: MutableList<ChatRoomEntity> = mutableListOf()
    /**
     * Returned by KeyboardUtil.attach and kept so ON_DESTROY can pass it to KeyboardUtil.detach.
     */
    private var mLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var mPanelRoot: KPSwitchPanelFrameLayout? = null
    private var mPopup: BasePopupView? = null


    override fun initView() {
        mSendSubLoad = mContentView?.findViewById(R.id.mSendSubLoad)
        mChat = mContentView?.findViewById(R.id.mChat)
        mChatMsgList = mContentView?.findViewById(R.id.mChatMsgList)
        mSendSub = mContentView?.findViewById(R.id.mSendSub)
        mChatMsgList?.setHasFixedSize(true)
        mChatMsgList?.layoutManager = LinearLayoutManager(mContext)

        mAdapter = object :
            JssBaseQuickAdapter<ChatRoomEntity>(R.layout.voice_room_in_room_chat_panel_list_item, mData) {
            // Picks one of three row forms: a command row when mExt is set, a user row, or a
            // system row.
            override fun convert(helper: JssBaseViewHolder, item: ChatRoomEntity) {
                if (item.mExt != null) {
                    helper.setText(R.id.mCmd, item.mExt)
                        .setViewVisible(R.id.mTitle, false)
                } else if (!item.isSys()) {
                    // Name and message go through fixBreakStrategy so they wrap per character;
                    // e.g. name "Ann" and message "hi" build "★ Ann:hi" with a zero-width space
                    // after each character.
                    val name = fixBreakStrategy(item.onRoleName())
                    val msg = fixBreakStrategy(item.mContent)
                    val fullText = "★ $name:$msg"

                    helper.setText(
                        R.id.mTitle,
                        JssSpannableString(this@RoomChatPanel.mContext, fullText)
                            .first(name)
                            .textColorInt(item.onSourceColor())
                            .first("★")
                            .addImgCenter(
                                ContextCompat.getDrawable(this@RoomChatPanel.mContext, item.onRole()) ?: ColorDrawable(0),
                                SizeUtils.dp2px(16f))
                    )
                        .setViewVisible(R.id.mCmd, false)
                } else {
                    // System rows skip fixBreakStrategy and the star icon; only the role name is
                    // colored.
                    val fullText = item.onRoleName() + ":" + item.mContent
                    helper.setText(
                        R.id.mTitle,
                        JssSpannableString(this@RoomChatPanel.mContext, fullText)
                            .first(item.onRoleName())
                            .textColorInt(item.onSourceColor())
                    )
                        .setViewVisible(R.id.mCmd, false)
                }

            }
        }
        mChatMsgList?.adapter = mAdapter
        mAdapter?.setOnItemClickListener { _, _, position ->
            if (position in mData.indices) {
                showPop(mAdapter?.getItem(position))
            }
        }
        mChat?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The send button is visible and clickable only when the trimmed text is
                // non-empty; "   " leaves it INVISIBLE and unclickable.
                if ((s ?: "").toString().trim().isNotEmpty()) {
                    mSendSub?.isClickable = true
                    mSendSub?.visibility = View.VISIBLE
                } else {
                    mSendSub?.isClickable = false
                    mSendSub?.visibility = View.INVISIBLE
                }
            }
        })

        mPanelRoot = mContentView?.findViewById(R.id.panel_root)
        // mContext must be an Activity, or the cast throws ClassCastException; the callback only
        // logs keyboard state.
        mLayoutListener =
            KeyboardUtil.attach(
                mContext as Activity,
                mPanelRoot,
                { isShowing ->  Log.d(TAG, String.format("Keyboard is %s", if (isShowing) "showing" else "hiding")) }
            )

        // repeatOnLifecycle runs the block while the fragment is at least STARTED, cancels it on
        // stop and restarts it on the next start.
        fragment()?.lifecycleScope?.launch {
            fragment()?.repeatOnLifecycle(state = Lifecycle.State.STARTED) {

                // Each collect suspends for as long as its flow runs, so the two flows need
                // separate launches to be collected at the same time.
                launch {
                    viewModel()?.mIMMsgDataFlow?.collect {
                        // Null emissions are skipped.
                        if (it != null) {
                            addMsg(it)
                        }
                    }
                }
                launch {
                    viewModel()?.mRetractChatIdFlow?.collect {
                        // A null id becomes "", which removes only entries whose onChatId equals
                        // "".
                        deleteMsg(it ?: "")
                    }
                }
            }
        }

        fragment()?.viewLifecycleOwner?.let {
            // Observed with the view lifecycle owner; only an emission with flag true reloads
            // history.
            viewModel()?.mImHistoryLoading?.observe(it) {
                if (it.flag) {
                    loadHistoryMsg()
                }
            }
        }

        mContentView?.findViewById<View>(R.id.mSendSub)?.setOnClickListener { handleClick(it) }
    }

    private fun loadHistoryMsg() {
        Log.d(TAG, "loadHistoryMsg: ")
        // On success a non-null model replaces the list, and a null model changes nothing; on
        // failure msg is shown as a toast event.
        service()?.mApiServiceEvent?.loadHistoryMsg { isOk, model, msg ->
            if (isOk) {
                model?.let {
                    addHistoryMsg(it)
                }
            } else {
                service()?.dispatchEvent(VoiceRoomDataEvent.VoiceRoomToast(msg))
            }
        }

    }

    private fun handleClick(it: View) {
        when (it.id) {
            R.id.mSendSub -> {
                // DebouncingUtils.isValid rejects repeat clicks on the same view within its
                // window.
                if (!DebouncingUtils.isValid(it)) return
                onSend()
            }
        }
    }

    private fun onSend() {
        // The text is read before the field is cleared.
        val content = (mChat?.text ?: "").toString().trim()
        mChat?.setText("")
        KeyboardUtil.hideKeyboard(mChat)
        // Swaps the send button for the loading view; the callback swaps them back whatever
        // isSuccess is.
        mSendSubLoad?.visibleAlphaAnimation(0L)
        mSendSub?.goneAlphaAnimation(0L)

        val startMs = System.currentTimeMillis()
        Log.d(TAG, "onSend: ${startMs}")
        service()?.mApiServiceEvent?.onChatSend(content) { isSuccess, res ->

            val endMs = System.currentTimeMillis()
            Log.d(TAG, "onSend: ${endMs}")
            // The duration is only logged.
            val duration = abs(endMs - startMs)

            Log.d(TAG, "onDuration: ${duration}")

            // res is parsed and added even when isSuccess is false; addMsg ignores a null result.
            addMsg(ChatRoomEntity.fromJson(res))
            mSendSubLoad?.goneAlphaAnimation(0L)
            mSendSub?.visibleAlphaAnimation(0L)
        }
    }


    fun deleteMsg(chatId: String) {
        // Matches are gathered first and removed afterwards, so the adapter's list is not edited
        // while it is being iterated; every entry with that chat id is removed.
        val targets = mutableListOf<ChatRoomEntity>()
        mAdapter?.data?.forEach { if (it.onChatId() == chatId) targets.add(it) }
        targets.forEach { mAdapter?.remove(it) }
    }

    fun addMsg(mModel: ChatRoomEntity?) {
        if (mModel != null) {
            // Deduplicates by chat id: a new id is appended and scrolled to, and a known id is
            // replaced in place.
            val indexOfChatId = mData.indexOfFirst { it.onChatId() == mModel.onChatId() }
            if (indexOfChatId < 0) {
                mAdapter?.addData(mModel)
                scrollToBottom()
            } else {
                // The data index is offset by the header count; with one header and a match at
                // index 2, setData gets 3.
                mAdapter?.setData(indexOfChatId + (mAdapter?.headerLayoutCount ?: 0), mModel)
            }
        }
    }

    /**
     * Replaces the whole list: clears it, keeps the first entry for each mMsgId, sorts by
     * timestamp ascending, adds the result and scrolls to the end.
     */
    private fun addHistoryMsg(mModel: ChatRoomEntityWrapper) {
        val targets = mutableListOf<ChatRoomEntity>()
        // mFilter is cleared along with the adapter, so it drops only the repeats within this
        // load, and a later load shows again the messages an earlier one showed.
        mAdapter?.clears()
        mFilter.clear()
        mModel.list?.forEach {
            if (mFilter.add(it.mMsgId)) {
                targets.add(it)
            }
        }
        // Lists of zero or one entry are already in order.
        if (targets.size > 1) {
            targets.sortBy { it.timestamp }
        }
        mAdapter?.addData(targets)
        scrollToBottom()
    }

    fun scrollToBottom() {
        val layoutManager = mChatMsgList?.layoutManager
        if (layoutManager is LinearLayoutManager) {
            // Counts headers too; 5 messages and 1 header scroll to position 5, and an empty list
            // with no headers does not scroll.
            val totalItemCount = mData.size + (mAdapter?.headerLayoutCount ?: 0)
            if (totalItemCount > 0) {
                layoutManager.scrollToPosition(totalItemCount - 1)
            }
        }
    }


    override fun addObserver() {
        fragment()?.lifecycle?.addObserver(this)
    }

    override fun removeObserver() {
        fragment()?.lifecycle?.removeObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        super.onStateChanged(source, event)
        when (event) {
            // Teardown runs once, when the fragment is destroyed.
            Lifecycle.Event.ON_DESTROY -> {
                KeyboardUtil.detach(mContext as Activity, mLayoutListener)
                mFilter.clear()
                mData.clear()
                removeFromParent()
            }

            else -> {

            }
        }
    }

    // Keeps spaces from breaking and lets lines wrap between any two characters
    fun fixBreakStrategy(input: String): String {
        // Null is not accepted by the String type, so this catches only "".
        if (TextUtils.isEmpty(input)) {
            return ""
        }
        // Spaces become no-break spaces first, so each gets a zero-width space after it as well;
        // "a b" becomes "a", ZWSP, NBSP, ZWSP, "b", ZWSP. "." does not match line terminators, so
        // no ZWSP is added after a newline.
        return input.replace(" ", "\u00A0").replace("(.)".toRegex(), "$1\u200B")
    }

    /**
     * Returns true, consuming the back press, only when the panel was visible and has been hidden;
     * otherwise false.
     */
    fun onBackPressedSupport(): Boolean {
        val root = mPanelRoot
        if (root != null && root.visibility == View.VISIBLE) {
            KPSwitchConflictUtil.hidePanelAndKeyboard(root)
            return true
        }
        return  false
    }

    private fun showPop(item: ChatRoomEntity?) {
        // Sets mType to "3" on the clicked entity, which is the adapter's own item; the ?. skips
        // this for null.
        item?.mType = "3"
        if (item == null) return
        if (mPopup != null) return
        Log.d(TAG, "showPop: " + GsonUtils.toJson(item))
        // System messages open no popup; for the others the uid, type and chat id go to mProxy.
        if (!item.isSys()) {
            showUserPopup(item.onUid(), item.onType(), item.onChatId())
        }
    }


    /**
     * Forwards to mProxy, as do roomInfo, viewModel, fragment, service and showUserPopup below.
     */
    override fun exit() {
        mProxy.exit()
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        // Starts from the base params and makes the panel fill its parent, centered.
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = FrameLayout.LayoutParams.MATCH_PARENT
            width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }


    override val roomInfo: VoiceRoomDetail? get() = mProxy.roomInfo

    override fun viewModel(): VoiceRoomViewModel? = mProxy.viewModel()

    override fun fragment(): Fragment = mProxy.fragment()

    override fun service(): VoiceRoomForegroundService? = mProxy.service()

    override fun showUserPopup(uid: String, mType: String, chatId: String) {
        mProxy.showUserPopup(uid, mType, chatId)
    }

}
