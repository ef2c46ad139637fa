/*
 * A centred popup that loads one room member's role, server, nickname and level, and lets the
 * viewer run moderation actions on that member. Callers must set the target with setMicEntity and
 * the room with setOnProvider before the popup is created, because onCreate calls requestInfo with
 * those values straight away. The reply fills the header. Any ACTION_ADMIN or ACTION_CANCEL_ADMIN
 * entry goes to a single switch text, and every other action goes to a horizontal list. Tapping
 * either one sends adminAction with the same uid and chatId. A successful reply toasts its message
 * and dismisses the popup.
 */
package auth.u16gw.vioce.room.rooms.pop

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import auth.u16gw.com.R
import auth.u16gw.com.base.apply.JssSpannableString
import auth.u16gw.com.base.apply.ToastView
import auth.u16gw.com.base.apply.goneAlphaAnimation
import auth.u16gw.com.base.apply.visibleAlphaAnimation
import auth.u16gw.com.base.gadgets.loading_layout.LoadingLayout
import auth.u16gw.com.base.recycler.JssBaseQuickAdapter
import auth.u16gw.com.base.recycler.JssBaseViewHolder
import auth.u16gw.vioce.room.agora_sdk.VoiceRoomHelper
import auth.u16gw.vioce.room.rooms.IVoiceRoom
import auth.u16gw.vioce.room.rooms.panels.HUserInfoAction
import auth.u16gw.vioce.room.rooms.panels.VoiceUserinfo
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.Utils
import com.lxj.xpopup.core.CenterPopupView

class UserInfoOwPop(
    context: Context,
) : CenterPopupView(context) {

    /**
     * These stay empty until setMicEntity runs, and requestInfo and both adminAction calls pass
     * them on unchanged.
     */
    private var uid = ""
    private var mType = ""
    private var chatId = ""
    private var mProvider: IVoiceRoom? = null


    /**
     * It returns this so it can be chained with setOnProvider. It has to run before onCreate,
     * because requestInfo reads these fields there.
     */
    fun setMicEntity(uid: String, type: String, chatId: String = ""): UserInfoOwPop {
        this.uid = uid
        mType = type
        this.chatId = chatId
        return this
    }

    fun setOnProvider(provider: IVoiceRoom): UserInfoOwPop {
        mProvider = provider
        return this
    }

    private var mLoading: LoadingLayout? = null

    private var mStatusText: TextView? = null
    private var mServiceText: TextView? = null
    private var mRoleText: TextView? = null
    private var mLeveText: TextView? = null

    private var mSwitchLayout: View? = null
    private var mSwitchLoading: View? = null
    private var mSwitch: TextView? = null

    private var mListRv: View? = null
    private var mList: RecyclerView? = null

    private var mAdapter: JssBaseQuickAdapter<HUserInfoAction>? = null
    /**
     * This is the adapter's backing list. convert reads its size to find the last row, and
     * fillData refills it through the adapter rather than directly.
     */
    private var mData: MutableList<HUserInfoAction> = mutableListOf()

    override fun onCreate() {
        super.onCreate()

        mSwitchLayout = findViewById<View>(R.id.mSwitchLayout)
        mListRv = findViewById<View>(R.id.mListRv)
        mSwitchLoading = findViewById<View>(R.id.mSwitchLoading)

        mLoading = findViewById<LoadingLayout>(R.id.mLoading)

        mStatusText = findViewById<TextView>(R.id.mStatusText)
        mServiceText = findViewById<TextView>(R.id.mServiceText)
        mRoleText = findViewById<TextView>(R.id.mRoleText)
        mLeveText = findViewById<TextView>(R.id.mLeveText)

        mList = findViewById<RecyclerView>(R.id.mList)
        mList?.setHasFixedSize(true)
        // Actions sit side by side in one row.
        mList?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        mAdapter = object : JssBaseQuickAdapter<HUserInfoAction>(
            R.layout.voice_room_in_room_voice_user_info_item,
            mData
        ) {
            override fun convert(helper: JssBaseViewHolder?, item: HUserInfoAction?) {
                super.convert(helper, item)
                // A row shows either the action name or its spinner, depending on isLoading. The
                // divider is hidden only on the last position, so with three actions only position
                // 2 has no mLine.
                helper?.setText(R.id.mMic, item?.name)
                    ?.setVisible(R.id.mMic, !(item?.isLoading ?: false))
                    ?.setVisible(R.id.mLoading, item?.isLoading ?: false)
                    ?.setVisible(R.id.mLine, helper.layoutPosition != mData.size - 1)
            }
        }
        mList?.adapter = mAdapter

        mSwitch = findViewById<TextView>(R.id.mSwitch)
        // The switch acts only once fillData has stored an action in its tag. See handleClick.
        findViewById<TextView>(R.id.mSwitch).setOnClickListener { handleClick(it) }

        // Debounced per view. The tapped action is marked loading and only that row is rebound, so
        // just its name turns into a spinner while adminAction runs. A null item sends an empty
        // action string.
        mAdapter?.setOnItemClickListener { _, view, pos ->
            if (DebouncingUtils.isValid(view)) {
                val item = mAdapter?.getItem(pos)
                item?.isLoading = true
                mAdapter?.notifyItemChanged(pos)
                mProvider?.service()?.mApiServiceEvent?.adminAction(
                    item?.action ?: "",
                    uid,
                    chatId = chatId,
                    callBack = { isSuccess, res ->
                        if (isSuccess) {
                            // Only a success reply reaches this point. It shows the server's
                            // message and closes the popup.
                            ToastView.toastInfo(Utils.getApp(), res?.msg)
                            dismiss()
                        }
                    }
                )
            }
        }

        requestInfo()
    }

    private fun requestInfo() {
        // The retry listener calls requestInfo again, which installs it again, so each retry from
        // the error view repeats the whole request.
        mLoading?.mRetryListener = {
            requestInfo()
        }
        mLoading?.showLoading()
        mProvider?.service()?.mApiServiceEvent?.voiceUserinfo(
            uid,
            mType,
            chatId = chatId,
            callBack = { isSuccess, res, errMsg ->
                if (isSuccess) {
                    // The fields are filled before showContent, so the content view never appears
                    // empty.
                    fillData(res)
                    mLoading?.showContent()
                } else {
                    mLoading?.setErrorText(errMsg)
                    mLoading?.showError()
                }
            })
    }

    private fun fillData(data: VoiceUserinfo?) {
        // A reply without user info takes the colour and icon of an unknown role.
        mStatusText?.setTextColor(
            ContextCompat.getColor(
                Utils.getApp(),
                data?.mHUserInfo?.onRoleColor() ?: VoiceRoomHelper.getInstance().onRoleColor("")
            )
        )
        // first("★") picks out the leading star so that addImgCenter can place the role icon, 16dp
        // high, in that spot. A missing drawable falls back to a transparent one.
        mStatusText?.text = JssSpannableString(context, "★${data?.mHUserInfo?.onRoleName()}")
            .first("★")
            .addImgCenter(
                ContextCompat.getDrawable(
                    Utils.getApp(),
                    data?.mHUserInfo?.onRole() ?: VoiceRoomHelper.getInstance().onRole("")
                ) ?: ColorDrawable(Color.TRANSPARENT), SizeUtils.dp2px(16F)
            )
        // Server and nickname each fall back to the "no info" string when the reply has no user
        // info.
        mServiceText?.text = data?.mHUserInfo?.server ?: Utils.getApp().getString(R.string.vr_room_no_info)
        mRoleText?.text = data?.mHUserInfo?.nickname ?: Utils.getApp().getString(R.string.vr_room_no_info)
        // A missing level is shown as 0 in the formatted level string.
        mLeveText?.text = Utils.getApp().getString(R.string.vr_room_leves, (data?.mHUserInfo?.level ?: 0).toString())
        // Admin toggle actions go to the switch, the rest to the list
        var mSwitchState = false
        val actions: MutableList<HUserInfoAction> = mutableListOf()
        data?.ls?.forEach { act ->
            if (act.action == HUserInfoAction.ACTION_ADMIN || act.action == HUserInfoAction.ACTION_CANCEL_ADMIN) {
                mSwitch?.text = act.name
                // handleClick reads this tag to know which action to send.
                mSwitch?.tag = act
                mSwitch?.setTextColor(
                    ContextCompat.getColor(
                        Utils.getApp(),
                        when (act.action) {
                            // Granting admin shows in yellow and revoking it in red.
                            HUserInfoAction.ACTION_ADMIN -> R.color.voice_room_yellow
                            HUserInfoAction.ACTION_CANCEL_ADMIN -> R.color.voice_room_red
                            else -> R.color.voice_room_yellow
                        }
                    )
                )
                mSwitchState = true
            } else {
                actions.add(act)
            }
        }
        if (mSwitchState) {
            mSwitchLayout?.visibility = View.VISIBLE
        } else {
            mSwitchLayout?.visibility = View.GONE
        }
        // The old rows are cleared before the new ones are added, so a repeat load replaces the
        // list instead of appending to it.
        mAdapter?.clears()
        mAdapter?.addData(actions)
        // The list container is hidden when the reply held nothing besides the admin toggle.
        if (actions.isEmpty()) {
            mListRv?.visibility = View.GONE
        } else {
            mListRv?.visibility = View.VISIBLE
        }
    }

    /**
     * The switch text swaps to a spinner during the request and swaps back when any reply arrives.
     * Only a success toasts and dismisses.
     */
    private fun handleClick(v: View) {
        if (v.tag is HUserInfoAction) {
            mSwitchLoading?.visibleAlphaAnimation()
            mSwitch?.goneAlphaAnimation()
            val act = v.tag as HUserInfoAction
            mProvider?.service()?.mApiServiceEvent?.adminAction(
                "${act.action}", uid, chatId = chatId, callBack = { isSuccess, res ->
                    mSwitchLoading?.goneAlphaAnimation()
                    mSwitch?.visibleAlphaAnimation()
                    if (isSuccess) {
                        ToastView.toastInfo(Utils.getApp(), res?.msg)
                        dismiss()
                    }
                })
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        // Dropping the provider turns later calls that go through mProvider? into no-ops.
        mProvider = null
    }

    override fun getImplLayoutId(): Int {
        return R.layout.voice_room_in_room_voice_user_info_ow_pop
    }

    override fun getMaxHeight(): Int {
        // Height is capped at half the screen height, and the width below is 40% of the screen
        // width. For example, a 1080 px wide screen gives a width of 432 px.
        return (VoiceRoomHelper.getInstance().onScreenHeight() * 0.5).toInt()
    }

    override fun getPopupWidth(): Int {
        return (VoiceRoomHelper.getInstance().onScreenWidth() * 0.4).toInt()
    }
}
