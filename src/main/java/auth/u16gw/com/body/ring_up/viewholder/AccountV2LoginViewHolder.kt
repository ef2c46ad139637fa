/*
 * A view holder that shows an account-and-password login form and sends the entered credentials to
 * "/login". initView looks up the widgets, fills in the account field, wires the text, checkbox
 * and click listeners, and syncs the checkbox from the host context. Both text fields update
 * btnLogin's selected state through check(). The same check() gates the login request, whose
 * parsed LogInUser is handed to the context when it is a UserLoginContentProxy. The agreement flag
 * lives in the context when it is a UserLoginEventProxy: the checkbox reads it in onReViews and
 * writes it back on change.
 */
package auth.u16gw.com.body.ring_up.viewholder

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView

import auth.u16gw.com.R
import auth.u16gw.com.base.apply.ToastView
import auth.u16gw.com.base.bean.LogInUser
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.base.bean.UserLoginContentProxy
import auth.u16gw.com.base.gadgets.EditTextWithDeleteV2
import auth.u16gw.com.base.gadgets.abs_view_holder.AbsViewHolder
import auth.u16gw.com.base.gadgets.abs_view_holder.ViewHolderContentView
import auth.u16gw.com.base.net_work.RestClient
import auth.u16gw.com.base.net_work.bean.DataConvert
import auth.u16gw.com.base.net_work.callback.IError
import auth.u16gw.com.base.net_work.callback.IFailure
import auth.u16gw.com.base.net_work.callback.ISuccess
import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.com.body.ring_up.UserLoginEventProxy

import com.blankj.utilcode.util.DebouncingUtils

class AccountV2LoginViewHolder(context: Context, mParentView: ViewGroup) : AbsViewHolder(context, mParentView),
    View.OnClickListener {

    /**
     * Run from debounced clicks; registerAction is shared by both the register link and the tip
     * button.
     */
    var forgetAction: (() -> Unit)? = null
    var registerAction: (() -> Unit)? = null
    /**
     * Read only inside initView, so a value set after that call never fills in the account field.
     */
    var onAccountUser: (() -> LogInUser?)? = null
    /**
     * Only an explicit false blocks login; a null lambda lets the request go ahead.
     */
    var onPolicyAgree: (() -> Boolean)? = null
    private var loginAccount: EditTextWithDeleteV2? = null
    private var loginPass: EditTextWithDeleteV2? = null
    private var btnLogin: TextView? = null
    private var mCheckbox: CheckBox? = null
    override fun initView() {
        btnLogin = mContentView?.findViewById(R.id.btn_login)
        loginPass = mContentView?.findViewById(R.id.sw_pass)
        loginAccount = mContentView?.findViewById(R.id.sw_account)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        // Fills the account from onAccountUser first; in authorized login the first saved account
        // then overwrites it.
        onAccountUser?.invoke()?.let {
            loginAccount?.setText(it.user ?: "")
        }
        // 如果是授权方式登陆
        if (mContext is UserLoginEventProxy && mContext.isAuthLogin()) {
            // The !! throws if the saved account list is null; an empty list leaves the field as
            // it is.
            UserInfo.getAccountList()!!.let { user_list ->
                if (!user_list.isEmpty()) {
                    loginAccount?.setText(user_list[0].user ?: "")
                }
            }
        }

        loginAccount?.setOnAfterTextChanged {
            btnLogin?.isSelected = check()
        }
        // Syncing the checkbox before its listener exists keeps this initial value from being
        // written back to the context.
        onReViews()
        mCheckbox?.setOnCheckedChangeListener { _, isChecked ->
            if (mContext is UserLoginEventProxy) {
                mContext.setAgreeUserDeal(isChecked)
            }
        }
        loginPass?.setOnAfterTextChanged {
            btnLogin?.isSelected = check()
        }

        // Every id shares this holder's onClick; those missing from the layout are skipped by the
        // null-safe call.
        for (click in intArrayOf(
            R.id.sw_page_back
            , R.id.ll_forget
            , R.id.ll_register
            , R.id.btn_login
            , R.id.btn_tip
            , R.id.contact_sever
        )) {
            mContentView?.findViewById<View>(click)?.setOnClickListener(this)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.main_account_v2_login_view_holder
    }

    fun clear(){
        loginPass?.setText("")
        loginAccount?.setText("")
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.gravity = Gravity.CENTER
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        return params
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.sw_page_back -> {
                // Back removes the holder without debouncing.
                removeFromParent()
            }
            R.id.ll_forget -> {
                if (DebouncingUtils.isValid(v)) {
                    forgetAction?.invoke()
                }

            }
            R.id.ll_register -> {
                if (DebouncingUtils.isValid(v)) {
                    registerAction?.invoke()
                }

            }
            R.id.btn_login -> {
                // The button's selected state is only visual, so an incomplete form is ignored
                // here rather than by disabling the click.
                if(check()){
                    onLogin()
                }
            }

            R.id.btn_tip -> {
                if (DebouncingUtils.isValid(v)) {
                    registerAction?.invoke()
                }
            }
            R.id.contact_sever -> {
                if (DebouncingUtils.isValid(v)) {
                    showContactSever()
                }
            }
        }

    }

    private fun showContactSever() {
        // Requires mContext to be an Activity; any other context fails the cast.
        U16gwSDK.userEvent().entryServerCenter(mContext as Activity)
    }
    private fun check():Boolean{
        // True only when both fields are non-empty, e.g. account "a" with password "" gives false.
        return !(loginPass?.getTextString().isNullOrEmpty() || loginAccount?.getTextString().isNullOrEmpty())
    }

    private fun onLogin(){
        // With onPolicyAgree null, the comparison gives null == false, which is false, so login
        // continues.
        if(onPolicyAgree?.invoke()==false){
            return
        }
        // Missing fields are sent as empty strings; loader(mContext) attaches a loading indicator
        // to the request.
        RestClient.builder(DataConvert<LogInUser>(LogInUser::class.java))
            .url("/login")
            .params("user", loginAccount?.getTextString() ?: "")
            .params("pass", loginPass?.getTextString() ?: "")
            .loader(mContext)
            .success(object : ISuccess<LogInUser> {
                override fun onSuccess(t: LogInUser?) {
                    // If the context is not a UserLoginContentProxy, the logged-in user is
                    // dropped.
                    onLoginContentProxy()?.onLogInUser(t)
                }
            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    // Server-side errors show the returned message, while network failures below
                    // show a fixed string.
                    ToastView.toastInfo(mContext, msg)
                }
            })
            .failure(object : IFailure {
                override fun onFailure() {
                    ToastView.toastInfo(
                        mContext,
                        U16gwSDK.getContext().getString(R.string.str_network_intgerruption_and_check__hint)
                    )
                }
            })
            .build()
            .post()
    }

    private fun onLoginContentProxy() = mContext as? UserLoginContentProxy

    //强制修改进入
    override fun enterInAnim(mPreView: ViewHolderContentView?) {
        // No animation: the previous view is hidden and this one is shown at once.
        mPreView?.visibility = View.GONE
        mContentView?.visibility= View.VISIBLE
    }

    override fun exitAnim() {
        // Shows again the previous view that the content view keeps, then hides this holder's
        // view.
        mContentView?.mPreView?.visibility = View.VISIBLE
        mContentView?.visibility= View.GONE
    }


    override fun onReViews() {
        super.onReViews()
        if (mContext is UserLoginEventProxy) {
            mCheckbox?.isChecked = mContext.isAgreeUserDeal()
        }
    }
}
