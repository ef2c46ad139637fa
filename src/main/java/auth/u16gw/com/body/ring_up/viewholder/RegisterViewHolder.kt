/*
 * A registration form: it checks the account, password, confirm-password and agreement inputs in a
 * fixed order, then posts them with a channel value to "/register". A successful response goes to
 * the host context if it is a UserLoginContentProxy. The agreement checkbox mirrors a flag on the
 * host when the host is a UserLoginEventProxy: each change is pushed with setAgreeUserDeal, and
 * onReViews reads it back with isAgreeUserDeal. Policy and service links open a web view holder on
 * the same parent, and removal runs through SignInAnim instead of the parent's own animations.
 */
package auth.u16gw.com.body.ring_up.viewholder

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.Toast

import auth.u16gw.com.R
import auth.u16gw.com.base.apply.ToastView
import auth.u16gw.com.base.bean.LogInUser
import auth.u16gw.com.base.bean.UserLoginContentProxy
import auth.u16gw.com.base.config.ApiPath
import auth.u16gw.com.base.gadgets.EditTextWithDeleteV2
import auth.u16gw.com.base.gadgets.abs_view_holder.AbsViewHolder
import auth.u16gw.com.base.gadgets.abs_view_holder.ViewHolderContentView
import auth.u16gw.com.base.net_work.RestClient
import auth.u16gw.com.base.net_work.bean.DataConvert
import auth.u16gw.com.base.net_work.callback.IError
import auth.u16gw.com.base.net_work.callback.IFailure
import auth.u16gw.com.base.net_work.callback.ISuccess
import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.com.body.h5.view_holder.JPlayV2WebViewViewHolder
import auth.u16gw.com.body.ring_up.SignInAnim
import auth.u16gw.com.body.ring_up.UserLoginEventProxy
import auth.u16gw.com.neck.common_util.ChannelUtil

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils

class RegisterViewHolder(context: Context, mParentView: ViewGroup) : AbsViewHolder(context, mParentView), View.OnClickListener {

    /**
     * The views are looked up in initView and stay null until then; onRegister reads a missing
     * view as an empty string.
     */
    private var mAccountTv: EditTextWithDeleteV2? = null
    private var mPassTv: EditTextWithDeleteV2? = null
    private var mConfirmPassTv: EditTextWithDeleteV2? = null
    private var mCheckbox: CheckBox? = null
    override fun initView() {

        mAccountTv = mContentView?.findViewById(R.id.mAccountTv)
        mPassTv = mContentView?.findViewById(R.id.sw_pass)
        mConfirmPassTv = mContentView?.findViewById(R.id.sw_confirm_pass)

        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        // Every check change, from the user or from onReViews, is pushed to the host.
        mCheckbox?.setOnCheckedChangeListener { _, b ->
            if (mContext is UserLoginEventProxy) {
                mContext.setAgreeUserDeal(b)
            }
        }

        // This must run after the checkbox lookup and listener setup, so the host's stored value
        // shows on screen; setting it fires the listener, which sends the same value back to the
        // host.
        onReViews()

        // The five views share this listener; an id missing from the layout gives null and is
        // skipped.
        intArrayOf(R.id.sw_page_back, R.id.sw_login, R.id.btn_tip, R.id.tv_server, R.id.tv_policy).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }

    }


    override fun getLayoutId(): Int = R.layout.main_register_login_view_holder

    override fun onClick(v: View?) {

        val vId = v?.id
        // Back and register react to every tap, but the server and policy links pass through
        // DebouncingUtils, so a quick double tap does not stack two web view holders.
        if (vId == R.id.sw_page_back) {
            removeFromParent()
        } else if (vId == R.id.sw_login) {
            onRegister()
        } else if (vId == R.id.tv_server) {
            if (DebouncingUtils.isValid(v)) {
                onServer()
            }
        } else if (vId == R.id.btn_tip || vId == R.id.tv_policy) {
            if (DebouncingUtils.isValid(v)) {
                onPolicy()
            }
        }
    }


    private fun onRegister() {

        val mUserNameText = mAccountTv?.getTextString() ?: ""
        val mPasswordText = mPassTv?.getTextString() ?: ""
        val mConfirmPasswordText = mConfirmPassTv?.getTextString() ?: ""

        // The checks run in order: agreement, then an empty name or password, then an empty
        // confirmation, then a mismatch. Only the first failure shows its message before
        // returning. Unchecked with empty fields shows only the agreement tip. A null checkbox
        // skips this check.
        mCheckbox?.takeIf { !it.isChecked }?.let {
            Toast.makeText(mContext, mContext.getString(R.string.tip), Toast.LENGTH_LONG).show()
            return
        }

        if (mUserNameText.isEmpty() || mPasswordText.isEmpty()) {
            ToastView.toastInfo(mContext, U16gwSDK.getContext().getString(R.string.str_name_or_password_not_null_hint))
            return
        }

        if (mConfirmPasswordText.isEmpty()) {
            ToastView.toastInfo(mContext, U16gwSDK.getContext().getString(R.string.str_comfirm_password))
            return
        }



        // The strings must match exactly, so "abc" and "abc " count as different.
        if (mConfirmPasswordText != mPasswordText) {
            ToastView.toastInfo(mContext, U16gwSDK.getContext().getString(R.string.str_password_unequal_hint))
            return
        }


        // A null channel is sent as an empty "inv" value.
        val mInv = ChannelUtil.getChannel(mContext) ?: ""


        // Error shows the server's message and failure shows a generic network message, both
        // through the SDK context rather than mContext.
        RestClient.builder(DataConvert(LogInUser::class.java))
                .url("/register")
                .params("user", mUserNameText)
                .params("pass", mPasswordText)
                .params("verify", mConfirmPasswordText)
                .params("inv", mInv)
                .success(object : ISuccess<LogInUser> {
                    override fun onSuccess(response: LogInUser?) {
                        // If the host is not a UserLoginContentProxy, the response is dropped.
                        onLoginContentProxy()?.onLogInUser(response)

                    }
                })
                .error(object : IError {
                    override fun onError(code: Int, msg: String) {

                        ToastView.toastInfo(U16gwSDK.getContext(), msg)
                    }
                })
                .failure(object : IFailure {
                    override fun onFailure() {
                        ToastView.toastInfo(U16gwSDK.getContext(), U16gwSDK.getContext().getString(R.string.str_network_connection_exception))
                    }
                })
                .build().post()


    }

    private fun onPolicy() {
        // The new holder goes on the same parent, with this content view passed as the previous
        // view.
        JPlayV2WebViewViewHolder(mContext, mParentView)
                .setWebUrl(ApiPath.policyUrl())
                .setTitleTxt(AppUtils.getAppName())
                .addToParent(mContentView)
    }

    private fun onServer() {
        JPlayV2WebViewViewHolder(mContext, mParentView)
                .setWebUrl(ApiPath.serviceUrl())
                .setTitleTxt(AppUtils.getAppName())
                .addToParent(mContentView)
    }


    private fun onLoginContentProxy(): UserLoginContentProxy? {
        return if (mContext is UserLoginContentProxy) {
            mContext
        } else {
            null
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            this.gravity = Gravity.CENTER
            this.height = ViewGroup.LayoutParams.MATCH_PARENT
            this.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun enterInAnim(mPreView: ViewHolderContentView?) {
        // 避免父类进入动画
        SignInAnim.enterInAnim(mContentView)
    }

    override fun exitAnim() {
        // 避免直接移除父类动画
    }

    /**
     * super.onRemove is handed to SignInAnim.exitAnim as a callback, so removal is left to the
     * exit animation; exitAnim above is empty for that reason.
     */
    override fun onRemove() {
        SignInAnim.exitAnim(mContentView, { super.onRemove() })
    }

    override fun onReViews() {
        super.onReViews()
        if (mContext is UserLoginEventProxy) {
            mCheckbox?.isChecked = mContext.isAgreeUserDeal()
        }
    }
}
