/*
 * Loads the user's password status from the server when the view is created, then drives a form
 * for setting or changing the password. requestPwdInfo posts the uid and token. Its success path,
 * onEditPwdInfo, builds the PasswordSettingViewHolder in the panel, reveals the save button and
 * records in isResetPw whether a password already exists. sendOver reads the holder's fields,
 * checks them against isResetPw and posts the change. On success onEnterLogin clears the user and
 * closes the activity, so the info request must succeed before a submit is possible.
 */
package auth.u16gw.com.body.tribute.sub_page.profile.password_setting

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import auth.u16gw.com.R
import auth.u16gw.com.base.JPlayBaseFragment
import auth.u16gw.com.base.apply.ToastView
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.base.gadgets.abs_view_holder.ContentViewProxy
import auth.u16gw.com.base.gadgets.abs_view_holder.ViewHolderContentView
import auth.u16gw.com.base.gadgets.abs_view_holder.ViewHolderPanelView
import auth.u16gw.com.base.gadgets.statelayout.StateLayout
import auth.u16gw.com.base.net_work.RestClient
import auth.u16gw.com.base.net_work.bean.DataConvert
import auth.u16gw.com.base.net_work.callback.IError
import auth.u16gw.com.base.net_work.callback.IFailure
import auth.u16gw.com.base.net_work.callback.ISuccessJsonRaw
import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.com.body.tribute.sub_page.profile.password_setting.viewholder.PasswordSettingViewHolder

import org.json.JSONObject

class PasswordSettingFragment : JPlayBaseFragment(), ContentViewProxy, View.OnClickListener{
    /**
     * Each of these overrides forwards to ContentViewProxy's own default through a qualified super
     * call, which selects that interface's implementation.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        super<ContentViewProxy>.onStateChanged(source, event)
    }

    override fun onReViews() {
        super<ContentViewProxy>.onReViews()
    }

    override fun addToParent(proxy: ContentViewProxy?) {
        super<ContentViewProxy>.addToParent(proxy)
    }

    override fun addToParent(viewPanelView: ViewHolderContentView?) {
        super<ContentViewProxy>.addToParent(viewPanelView)
    }

    override fun removeAllFromParent() {
        super<ContentViewProxy>.removeAllFromParent()
    }

    override fun removeFromParent() {
        super<ContentViewProxy>.removeFromParent()
    }

    override fun addToParentTable(proxy: ContentViewProxy?) {
        super<ContentViewProxy>.addToParentTable(proxy)
    }

    private var mLoading: StateLayout? = null
    private var mNavBack: TextView? = null
    private var keep:TextView? = null
    private var mPanelView: ViewHolderPanelView? = null
    /**
     * Starts true, so the old and confirm fields count as required until the info response says
     * otherwise.
     */
    private  var isResetPw  = true

    companion object {
        fun newInstance(): PasswordSettingFragment {
            val bundle = Bundle()
            val fragment = PasswordSettingFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
    /**
     * Stays null until the info response is parsed; sendOver turns a missing holder into empty
     * strings, which stop at the first check.
     */
    private var mSettingViewHolder: PasswordSettingViewHolder? = null

    override fun getLayoutId(): Int {
        return R.layout.main_password_setting_fragment
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mPanelView = view.findViewById(R.id.mPanelView)
        mLoading = view.findViewById(R.id.mLoading)
        mNavBack = view.findViewById(R.id.mNavBack)
        keep = view.findViewById(R.id.keep)
        mNavBack?.setOnClickListener(this@PasswordSettingFragment)
        keep?.setOnClickListener(this@PasswordSettingFragment)
        // Hidden until onEditPwdInfo has built the view holder, so no submit can run before the
        // form exists.
        keep?.visibility = View.GONE
        requestPwdInfo()
    }
    /**
     * 获取密码设置信息
     */
    private fun requestPwdInfo() {
        mLoading?.setNoBackground(true)
        mLoading?.showLoading()
        RestClient.builder(DataConvert(String::class.java))
            .url("/editPwdInfo")
            .params("uid", UserInfo.getUserid())
            .params("token", UserInfo.getToken())
            .successJsonRaw(object : ISuccessJsonRaw {
                override fun onSuccess(jsonRaw: String?) {
                    try {
                        // A null body becomes an empty string, which JSONObject rejects, so that
                        // case lands in the catch below; showContent runs only after parsing
                        // succeeds.
                        onEditPwdInfo(jsonRaw ?: "")
                        mLoading?.showContent()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Any exception thrown while parsing or building the form shows the error
                        // state instead of the content.
                        mLoading?.setErrorTextEx("数据异常")
                        mLoading?.showError()
                    }
                }
            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    Log.d("onError", "onError: $msg")
                    mLoading?.setErrorTextEx(msg)
                    mLoading?.showError()
                }
            })
            .failure(object : IFailure {
                override fun onFailure() {
                    // A transport failure, as opposed to a server-reported error, shows the
                    // no-network message taken from the SDK context.
                    mLoading?.setErrorTextEx(U16gwSDK.getContext().getString(R.string.str_not_network))
                    mLoading?.showError()
                }

            })
            .build()
            .post()

    }

    private fun onEditPwdInfo(jsonRaw: String) {
        val root = JSONObject(jsonRaw)
        // getJSONObject throws when "info" is absent, which sends the caller to its error state;
        // optString gives an empty nick instead of throwing.
        val rootObject = root.getJSONObject("info")
        val account = rootObject.optString("nick")
        mPanelView?.let { panelView ->
            mSettingViewHolder = PasswordSettingViewHolder( _mActivity,panelView)
            mSettingViewHolder?.onAccountTxt = account
            // Only the exact string "1" marks the form as a reset.
            mSettingViewHolder?.onResetPw = "1"== rootObject.optString("issetPwd")
            // Attaches the holder's content into this fragment, which acts as its ContentViewProxy
            // parent.
            mSettingViewHolder?.addToParent(this)
        }
        keep?.visibility = View.VISIBLE

        var isSetPwd = rootObject.optString("issetPwd")
        // A value other than "1" or "0" leaves the title unchanged and keeps the earlier
        // isResetPw, which is true after a fresh load, while the holder's onResetPw is false.
        if(isSetPwd == "1"){
            //密码已经设置过
            mNavBack?.text = _mActivity.getString(R.string.pw_reset)
            isResetPw = true
        }else if(isSetPwd == "0"){
            //密码未设置过
            mNavBack?.text = _mActivity.getString(R.string.pw_set)
            isResetPw = false
        }

    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.mNavBack -> pop()
            R.id.keep -> sendOver()
        }
    }

    /**
     * The checks run in order: new password present, old password when resetting, confirm password
     * when resetting, then new equals confirm. For example, with new "abc", confirm "" and
     * isResetPw false, the first three pass and the mismatch check stops the submit.
     */
    private fun sendOver() {
        var newPw = mSettingViewHolder?.newPw ?: ""
        var confirmPw = mSettingViewHolder?.confirmPw ?: ""
        var oldPw =  mSettingViewHolder?.primaryPw ?: ""
        if(newPw.isEmpty()){
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.pwd_setting_input_pwd))
            return
        }

        // When isResetPw is false, an empty old password passes and is sent as an empty old_pass.
        if(oldPw.isEmpty() &&  isResetPw){
            ToastView.toastInfo(_mActivity,  _mActivity.getString(R.string.pwd_setting_input_pri_pwd))
            return
        }

        if(confirmPw.isEmpty() &&  isResetPw){
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.password_setting_confirm_pw))
            return
        }
        if(newPw != confirmPw){
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.pwd_setting_pri_eq_new))
            return
        }
        // The values are posted exactly as typed, and the confirm value is sent as q_pass along
        // with the other two.
        RestClient.builder(DataConvert(String::class.java))
            .url("/editPwd")
            .params("old_pass", oldPw)
            .params("new_pass", newPw)
            .params("q_pass", confirmPw)
            .successJsonRaw(object : ISuccessJsonRaw {
                override fun onSuccess(jsonRaw: String?) {
                    // The response body is not read; any success response leads to a forced
                    // re-login.
                    onEnterLogin()
                }
            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    Log.d("onError", "onError: $msg")
                    ToastView.toastInfo(_mActivity, msg )
                }
            })
            .failure(object : IFailure {
                override fun onFailure() {
                    ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.str_not_network))
                }

            })
            .loader(_mActivity)
            .build()
            .post()
    }


    /**
     * Shows the re-login message, clears the stored user, sets the login type to "auth_login" and
     * finishes the hosting activity.
     */
    private fun onEnterLogin() {
        ToastView.toastInfo(_mActivity, U16gwSDK.getContext().getString(R.string.m_log_in_again))
        U16gwSDK.userEvent().userClear(_mActivity)
        U16gwSDK.userEvent().mLoginType = "auth_login"
        _mActivity.finish()
    }

}
