/*
 * A one-to-one chat screen that reads a serialized TempUserBean from its arguments and shows the
 * conversation in a ChatListPanel. It sends text, picked images and picked videos to the bean's
 * chatId through GameIm's handler. Incoming messages arrive through onNotify, since the fragment
 * is registered as an ImMsgCallBack, and each successful send reports back through ImMsgHandler.
 * In both cases ImModelCreator turns the message into a list model and appends it to the panel.
 * Listener and keyboard registration happen once per view and are undone in onDestroyView, and the
 * emoji picker is an XPopup laid over the keyboard-switch panel.
 */
package auth.u16gw.im.ui.chat

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.core.view.isVisible

import auth.u16gw.com.R
import auth.u16gw.com.base.JPlayBaseFragment
import auth.u16gw.com.base.apply.ToastView
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.base.gadgets.abs_view_holder.ContentViewProxy
import auth.u16gw.com.base.gadgets.abs_view_holder.ViewHolderPanelView
import auth.u16gw.im.GameIm
import auth.u16gw.im.pick_up_media.CopyManager
import auth.u16gw.im.pick_up_media.PickUpMediaEntity
import auth.u16gw.im.pick_up_media.PickUpMediaHolder
import auth.u16gw.im.ui.TempUserBean
import auth.u16gw.im.ui.chat.panel.ChatListPanel
import auth.u16gw.im.ui.chat.panel.ImModelCreator
import auth.u16gw.im.ui.chat.pop.EmjPop
import auth.u16gw.im.views.kpswitch.util.KPSwitchConflictUtil
import auth.u16gw.im.views.kpswitch.util.KeyboardUtil
import auth.u16gw.im.views.kpswitch.widget.KPSwitchPanelFrameLayout

import com.blankj.utilcode.util.SizeUtils
import com.example.myims.GameImHandler
import com.example.myims.ImMsg
import com.example.myims.ImMsgCallBack
import com.example.myims.ReceiveMsg
import com.example.myims.SendMsgSimpleCallback
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.tencent.imsdk.v2.V2TIMMessage

class ChatFragment : JPlayBaseFragment(), ImMsgCallBack, ContentViewProxy {

    companion object {
        private const val TAG = "ChatFragment"
        /**
         * Stores the bean under the "bean" key that onCreate reads back. A fragment built without
         * it has a null mBean, and every chatId lookup below then falls back to an empty string.
         */
        fun newInstance(mBean: TempUserBean) = ChatFragment().apply {
            arguments = Bundle().apply {
                putSerializable("bean", mBean)
            }
        }
    }

    private var mBean: TempUserBean? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe cast turns a missing argument, or one of another type, into null instead of
        // throwing.
        mBean = arguments?.getSerializable("bean") as? TempUserBean
    }

    override fun getLayoutId() = R.layout.im_chat_fragment

    private var mMsg: EditText? = null
    private var emjIcon: View? = null
    private var msgZone: View? = null
    private var mPanelRoot: KPSwitchPanelFrameLayout? = null
    private var init = false
    /**
     * Receives every model built from sent and received messages; it is replaced each time the
     * guarded setup block runs.
     */
    private var mChatListPanel: ChatListPanel? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mMsg = view.findViewById(R.id.msgEditTextText2)
        emjIcon = view.findViewById(R.id.emj_icon)
        mPanelRoot = view.findViewById(R.id.panel_root)
        msgZone = view.findViewById(R.id.msgZone)
        view.findViewById<TextView>(R.id.mNavBack).apply {
            // For user "u1" and nick "n2" this reads "u1 To n2"; a null on either side is
            // concatenated as the text "null".
            text = UserInfo.getLogInUser()?.user + " To " + mBean?.nick
            setOnClickListener { pop() }
        }
        // Runs once per view: onDestroyView takes the message listener and keyboard hooks off and
        // clears the flag, so a view created again gets them and its own list panel. The click
        // listeners below are bound on every view creation.
        if (!init) {
            init = true
            // The input area stays hidden until the chat list has finished loading
            val msgLayout = view.findViewById<View>(R.id.msgLayout).apply {
                visibility = View.GONE
            }
            GameImHandler.getInstance().gotCall().addImMsgNotify(this)
            val mList = view.findViewById<ViewHolderPanelView>(R.id.mList)
                .apply {
                    mChatListPanel = ChatListPanel(view.context, this)

                    mChatListPanel?.setBean(mBean)
                    // This callback reveals the input area that was hidden above.
                    mChatListPanel?.setOnInit {
                        msgLayout.visibility = View.VISIBLE
                    }
                    mChatListPanel?.let { addViewHolder(this@ChatFragment, it) }
                }
            KeyboardUtil.attach(requireActivity(), mPanelRoot) { isShowing ->
                Log.d(TAG, String.format("Keyboard is %s", if (isShowing) "showing" else "hiding"))
            }
            // Links the panel root, the emoji icon and the list for keyboard/panel switching; the
            // empty lambda ignores switch events.
            KPSwitchConflictUtil.attach(
                mPanelRoot,
                emjIcon,
                mList,
            ) { _, _ ->

            }

        }
        // These five buttons are rebound on every view creation because each new view has new
        // widget instances.
        intArrayOf(
            R.id.send,
            R.id.mImage,
            R.id.mVideo,
            R.id.mService,
            R.id.emj_icon
        ).forEach {
            view.findViewById<View>(it).setOnClickListener(::onViewClick)
        }

    }

    /**
     * Back first closes the open panel and keyboard and consumes the event; only when the panel is
     * hidden does the base fragment handle it.
     */
    override fun onBackPressedSupport(): Boolean {
        if (mPanelRoot?.isVisible == true) {
            KPSwitchConflictUtil.hidePanelAndKeyboard(mPanelRoot)
            return true
        }
        return super.onBackPressedSupport()
    }

    private fun onViewClick(view: View) {
        when (view.id) {
            R.id.send -> {
                Log.d(TAG, "onViewClick: to")
                val message = mMsg?.text?.toString() ?: ""
                // Empty input sends nothing. The text row does not appear here: it is added only
                // when ImMsgHandler.onSuccess reports the sent message.
                if (message.length > 0) {
                    GameIm.getInstance().getHandler().createMsg()
                        .sendText(message, mBean?.chatId ?: "", ImMsgHandler())
                    mMsg?.setText("")
                    mEmjPop?.dismiss()
                    KeyboardUtil.hideKeyboard(view)
                }
            }

            R.id.mImage -> {
                PickUpMediaHolder.getInstance().startPickUpImage(_mActivity, object : CopyManager.CopyCallback {
                    override fun onFinished(success: Boolean, mEntity: PickUpMediaEntity?) {
                        // A failed copy or a null entity sends nothing; like text, the image row
                        // appears only on the success callback.
                        if (success && mEntity != null)
                            GameIm.getInstance().getHandler().createMsg()
                                .sendImage(mEntity.path, mBean?.chatId ?: "", ImMsgHandler())
                    }
                })
            }

            R.id.mVideo -> {
                PickUpMediaHolder.getInstance().startPickUpVideo(_mActivity, object : CopyManager.CopyCallback {
                    override fun onFinished(success: Boolean, mEntity: PickUpMediaEntity?) {
                        if (success && mEntity != null) {
                            val videoPath = mEntity.path
                            val videoType =
                                mEntity.path.substring(mEntity.path.lastIndexOf("."))
                            // A zero or negative duration shows a toast and stops before any
                            // thumbnail is made or message sent.
                            if (mEntity.duration <= 0) {
                                ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.im_video_duration))
                                return
                            }
                            val thumbPath = ImModelCreator.createThumbFile(videoPath, mEntity.duration)
                            Log.d(TAG, "onFinished: videoPath $videoPath")
                            Log.d(TAG, "onFinished: videoType $videoType")
                            Log.d(TAG, "onFinished: duration ${mEntity.duration}")
                            Log.d(TAG, "onFinished: thumbPath $thumbPath")
                            // Unlike text and images, a temporary row keyed by the id that
                            // sendVideo returns is added at once. The duration passed to the SDK
                            // is truncated to an Int.
                            val msgId = GameIm.getInstance().getHandler()
                                .createMsg()
                                .sendVideo(
                                    videoPath, videoType, mEntity.duration.toInt(),
                                    thumbPath, mBean?.chatId ?: "", ImMsgHandler()
                                )
                            mChatListPanel?.addChatModel(
                                ImModelCreator.createTempVideoItem(msgId)
                            )
                        }
                    }
                })
            }
            R.id.mService -> {

            }
            R.id.emj_icon -> {
                showPop()
            }
        }
    }

    private var mEmjPop: EmjPop? = null
    private fun showPop() {
        // Only one popup exists at a time; onDismiss clears mEmjPop so the next tap builds a fresh
        // one.
        if (mEmjPop != null) return
        mEmjPop = EmjPop(_mActivity)
        var panelHeight = KeyboardUtil.getKeyboardHeight(_mActivity)
        // The popup takes the keyboard height but never less than 240dp, so a keyboard height of 0
        // still gives a 240dp popup.
        panelHeight = Math.max(panelHeight, SizeUtils.dp2px(240f))
        // Appends the emoji's unicode at the end of the text, whatever the cursor position, then
        // moves the caret to the end.
        mEmjPop?.onEmojiClickListener = {
            val sequence = mMsg?.text ?: ""
            val newString = sequence.toString() + it.unicode
            mMsg?.setText(newString)
            mMsg?.setSelection(newString.length)
        }
        // Drops the final char of the text and leaves empty text alone.
        mEmjPop?.onEmojiBackspaceClickListener = {
            val newString = (mMsg?.text ?: "").toString()
            if (newString.length > 0)
                mMsg?.let {
                    it.setText(newString.substring(0, newString.length - 1))
                }
        }

        // The switch panel is shown before the popup so the space under the list is reserved for
        // it.
        KPSwitchConflictUtil.showPanel(mPanelRoot)
        XPopup.Builder(_mActivity)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .hasShadowBg(false)
            .hasBlurBg(false)
            .hasStatusBarShadow(false)
            .popupHeight(panelHeight)
            .popupWidth(requireView().width)
            .setPopupCallback(object : SimpleCallback() {
                // Emptying the listeners and the reference lets the old popup stop editing mMsg
                // and allows showPop to run again. Closing the panel returns the layout to its
                // normal height.
                override fun onDismiss(popupView: BasePopupView) {
                    super.onDismiss(popupView)
                    mEmjPop?.onEmojiClickListener = { }
                    mEmjPop?.onEmojiBackspaceClickListener = { }
                    mEmjPop = null
                    KPSwitchConflictUtil.hidePanelAndKeyboard(mPanelRoot)
                }
            })
            .asCustom(mEmjPop).show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the once-per-view setup so the next onViewCreated registers again instead of
        // being skipped by the init guard.
        KeyboardUtil.detach(_mActivity, null)
        GameImHandler.getInstance().gotCall().removeImMsgNotify(this)
        init = false
    }

    override fun onNotify(msg: ImMsg) {
        Log.d(TAG, "onNotify: $msg")
        // Only ReceiveMsg becomes a row, built against this chat's chatId; other ImMsg types are
        // just logged, and a null model is dropped.
        if (msg is ReceiveMsg) {
            ImModelCreator.create(mBean?.chatId ?: "", msg.msg)?.let {
                mChatListPanel?.addChatModel(it)
            }
        }
    }

    /**
     * Inner so it can reach mBean and mChatListPanel; each send creates its own instance, and the
     * row is added only on success.
     */
    inner class ImMsgHandler : SendMsgSimpleCallback() {
        override fun onSuccess(msg: V2TIMMessage?) {
            super.onSuccess(msg)
            Log.d(TAG, "send: $msg")
            ImModelCreator.create(mBean?.chatId ?: "", msg)?.let {
                mChatListPanel?.addChatModel(it)
            }
        }
    }
}
