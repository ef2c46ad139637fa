/*
 * Shows a screen for signing back in with an account saved on the device, and lets the user pick
 * or remove saved accounts from a drop-down list. The saved accounts are loaded once into mLs,
 * newest first. The drop-down popup, the login request and the persistence calls all read and
 * change that same list, and selectedItemPosition marks which entry is shown and used. Logging in
 * may first need consent through a protocol dialog, then posts the account's token. On success it
 * saves the user, reports it through the SDK and finishes the host Activity.
 */
package auth.u16gw.com.body.ring_up.user_account_switch

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView

import auth.u16gw.com.R
import auth.u16gw.com.base.apply.ToastView
import auth.u16gw.com.base.apply.goneAlphaAnimation
import auth.u16gw.com.base.bean.LogInUser
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.base.gadgets.abs_view_holder.AbsViewHolder
import auth.u16gw.com.base.gadgets.abs_view_holder.ViewHolderContentView
import auth.u16gw.com.base.gadgets.abs_view_holder.ViewHolderPanelView
import auth.u16gw.com.base.net_work.RestClient
import auth.u16gw.com.base.net_work.bean.DataConvert
import auth.u16gw.com.base.net_work.callback.IError
import auth.u16gw.com.base.net_work.callback.IFailure
import auth.u16gw.com.base.net_work.callback.ISuccess
import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.com.body.ring_up.LoginAlertDialog
import auth.u16gw.com.body.ring_up.viewholder.LoginViewHolder

import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SizeUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

class TokenLoginViewHolder(context: Context, mParentView: ViewGroup) :
    AbsViewHolder(context, mParentView),
    View.OnClickListener {

    override fun getLayoutId() = R.layout.main_token_view_holder

    private var username: TextView? = null
    private var mUserList: View? = null
    private var mDropIcon: View? = null
    /**
     * Shared with the history popup, which reads this same instance, so removals made there show
     * up here too.
     */
    val mLs: MutableList<LogInUser> = mutableListOf()
    /**
     * Index into mLs of the account shown in tv_username; it is only meaningful while mLs is not
     * empty.
     */
    private var selectedItemPosition: Int = 0

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun initView() {
        mDropIcon = mContentView?.findViewById(R.id.mDropIcon)
        username = mContentView?.findViewById(R.id.tv_username)
        mUserList = mContentView?.findViewById(R.id.mUserList)

        // These three views route their clicks to onClick below.
        val data = intArrayOf(R.id.btn_login, R.id.rl_other_login, R.id.tv_username)
        data.forEach {
            mContentView?.findViewById<View?>(it)?.setOnClickListener(this)
        }
        mContentView?.findViewById<View?>(R.id.btn_login)?.isSelected = true
        // Starts with the most recently used account shown, if there is any.
        mLs.addAll(onAccountList())
        if (mLs.isNotEmpty()) {
            selectedItemPosition = 0
            username?.text = mLs[selectedItemPosition].user
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_login -> {
                showProtocol { onLoginBtnClick() }
            }
            R.id.rl_other_login -> {
                // Ignores repeated taps on the same view that come too fast.
                if (!DebouncingUtils.isValid(v)) {
                    return
                }
                intoLogin()
            }
            R.id.tv_username -> {
                onShowPop()
            }
            else -> {
            }
        }
    }

    private fun onShowPop() {
        mDropIcon?.isSelected = true
        val popView = LayoutInflater.from(mContext).inflate(R.layout.main_history_account_view_pop, null)
        val pop = popView.findViewById<ViewHolderPanelView>(R.id.mContentP)
        val historyAccount = object : HistoryAccountViewHolder(mContext, pop) {
            override fun onAccountList(): MutableList<LogInUser> {
                return mLs
            }
        }
        // The popup takes the width of the account row, or 0 if that view is missing; its height
        // is fixed at 160dp.
        historyAccount.mViewWidth = mUserList?.width ?: 0
        historyAccount.mViewHeight = SizeUtils.dp2px(160f)
        pop.addViewHolder(this, historyAccount)
        val popupWindow = PopupWindow(popView, historyAccount.mViewWidth, historyAccount.mViewHeight)
        // A null index keeps the current selection; the popup is closed after the pick.
        historyAccount.onAction = { i: Int? ->
            selectedItemPosition = i ?: selectedItemPosition
            username?.text = mLs[selectedItemPosition].user
            popupWindow.dismiss()
        }
        // Keeps the selection on the same account when an earlier entry goes. For example, with
        // the selection at 2, deleting index 0 moves it to 1. Deleting the selected entry resets
        // the selection to the first one, and the name becomes empty if none is left.
        historyAccount.onItemDeleteAction = { i ->
            if (i != null) {
                mLs.remove(mLs[i])
                if (i == selectedItemPosition) {
                    selectedItemPosition = 0
                    username?.text = mLs.getOrNull(selectedItemPosition)?.user
                } else if (i < selectedItemPosition) selectedItemPosition--
                if (mLs.isEmpty()) {
                    popupWindow.dismiss()
                    intoLogin()
                }
            }
        }
        // Resets the arrow state however the popup is closed, whether by selection, deletion or an
        // outside touch.
        popupWindow.setOnDismissListener {
            mDropIcon?.isSelected = false
        }
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.animationStyle = android.R.anim.fade_in
        popupWindow.showAsDropDown(mUserList, 0, 10)
    }

    private fun showProtocol(mCallBack: (() -> Unit)?) {
        // The dialog appears only when a protocol value is set and this is the first launch;
        // otherwise the action runs at once.
        if (U16gwSDK.getConfigurator().getGameApiUrl()?.protocol?.isNotEmpty() == true && U16gwSDK.getConfigurator().isFirstLaunched()) {
            val dialog = LoginAlertDialog(mContext)
            XPopup.Builder(mContext)
                .setPopupCallback(object : SimpleCallback() { //事件回调
                    override fun onDismiss(popupView: BasePopupView?) {
                        super.onDismiss(popupView)
                        // The action runs only if the user agreed before the dialog closed, and
                        // agreeing clears the first-launch flag so the dialog is not shown again.
                        if (dialog.isAgree) {
                            U16gwSDK.getConfigurator().firstLaunched(false)
                            mCallBack?.invoke()
                        }
                    }
                })
                .shadowBgColor(0)
                .asCustom(dialog)
                .show()
        } else {
            mCallBack?.invoke()
        }
    }

    private fun onLoginBtnClick() {
        // Does nothing when the list is empty or the index is out of range.
        if (selectedItemPosition in 0 until mLs.size) {
            val selectedItem = mLs[selectedItemPosition]
            val token = selectedItem.getToken()
            val uid = selectedItem.userid ?: ""
            // Picking the account that is already signed in just closes the screen, with no
            // request.
            if (UserInfo.getUserid() != uid) {
                onLogIn(token, uid)
            } else {
                (mContext as Activity).finish()
            }
        }
    }

    /**
     * Posts uid and token to /token; the reply is parsed into a LogInUser and handed to
     * onLogInUser.
     */
    private fun onLogIn(token: String, uid: String) {
        RestClient.builder(DataConvert(LogInUser::class.java))
            .url("/token")
            .params("uid", uid)
            .params("token", token)
            .loader(mContext)
            .success(object : ISuccess<LogInUser> {
                override fun onSuccess(response: LogInUser?) {
                    onLogInUser(response)
                }
            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    ToastView.toastInfo(U16gwSDK.getContext(), msg)
                    // Besides the toast, a rejected request with this code switches to the full
                    // login view.
                    if(code == UserInfo.REQUEST_HTTP_RESULT_CODE_400) {
                        intoLogin()
                    }
                }
            })
            .failure(object : IFailure {
                override fun onFailure() {
                    ToastView.toastInfo(U16gwSDK.getContext(), U16gwSDK.getContext().getString(R.string.str_network_connection_exception))
                }
            })
            .build()
            .post()
    }

    private fun onLogInUser(response: LogInUser?) {
        UserInfo.saveLogInUser(response)
        U16gwSDK.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        // Writes the list back so any deletions made in the popup are kept.
        UserInfo.setAccounts(mLs)
        (mContext as Activity).finish()
    }

    /**
     * Orders the list by lastLogInTime and returns it reversed, so the newest comes first. For
     * example, times 5, 9, 7 are sorted to 5, 7, 9 and returned as 9, 7, 5.
     */
    private fun onAccountList(): List<LogInUser> {
        val accounts = UserInfo.getAccountList()!!
        if (accounts.size > 1) {
            accounts.sortBy {
                it.lastLogInTime
            }
        }
        return accounts.reversed()
    }

    private fun onDelete(position: Int) {
        mAdapter?.let {
            it.remove(mAdapter?.getItem(position))
        }
        if (mLs.isEmpty()) {
            intoLogin()
        }
    }

    private var mAdapter: ArrayAdapter<LogInUser>? = null

    private fun intoLogin() {
        LoginViewHolder(mContext, mParentView)
            .addToParent(mContentView)
    }

    /**
     * Both ways of leaving this view save the current list, so removals made here are persisted.
     */
    override fun removeFromParent() {
        super.removeFromParent()
        UserInfo.setAccounts(mLs)
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        UserInfo.setAccounts(mLs)
    }

    /**
     * Fades out the previous view while this one becomes visible at once.
     */
    override fun enterInAnim(mPreView: ViewHolderContentView?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibility = View.VISIBLE
    }
}
