/*
 * Edits the user's nick. The input starts with the name given to newInstance under the key
 * "mName". A debounced tap on keep checks the text and posts it to /editNick. Success shows a
 * toast and pops the page; a server error shows its message, and a network failure shows a fixed
 * text. A loader covers the request while it runs.
 */
package auth.u16gw.com.body.tribute.sub_page.profile.account_setting

import android.os.Bundle
import android.view.View
import android.widget.EditText

import androidx.core.os.bundleOf

import auth.u16gw.com.R
import auth.u16gw.com.base.JPlayBaseFragment
import auth.u16gw.com.base.apply.ToastView
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.base.net_work.RestClient
import auth.u16gw.com.base.net_work.bean.DataConvert
import auth.u16gw.com.base.net_work.callback.IError
import auth.u16gw.com.base.net_work.callback.IFailure
import auth.u16gw.com.base.net_work.callback.ISuccessJsonRaw

import com.blankj.utilcode.util.DebouncingUtils

/**
 * 昵称设置: the current nick in an input; keep sends the new one to /editNick and goes back, where
 * the profile reloads.
 */
class AccountSettingFragment : JPlayBaseFragment() {

    private var mInput: EditText? = null

    override fun getLayoutId(): Int = R.layout.main_account_setting_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mInput = view.findViewById(R.id.account_setting_input_account_new)
        // A missing or null name leaves the input empty.
        mInput?.setText(arguments?.getString("mName"))
        view.findViewById<View>(R.id.mNavBack).setOnClickListener { pop() }
        view.findViewById<View>(R.id.keep).setOnClickListener { if (DebouncingUtils.isValid(it)) onKeep() }
    }

    private fun onKeep() {
        // Trimmed, so "  abc " is sent as "abc" and a spaces-only input counts as empty.
        val nick = mInput?.text?.toString().orEmpty().trim()
        // A blank nick shows a hint and sends nothing.
        if (nick.isEmpty()) {
            ToastView.toastInfo(_mActivity, getString(R.string.account_setting_input_nick))
            return
        }
        RestClient.builder(DataConvert<String>())
            .url("/editNick")
            .params("uid", UserInfo.getUserid())
            .params("token", UserInfo.getToken())
            .params("nick", nick)
            .successJsonRaw(object : ISuccessJsonRaw {
                override fun onSuccess(response: String?) {
                    ToastView.toastInfo(_mActivity, getString(R.string.account_setting_success))
                    pop()
                }
            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    ToastView.toastInfo(_mActivity, msg)
                }
            })
            .failure(object : IFailure {
                override fun onFailure() {
                    ToastView.toastInfo(_mActivity, getString(R.string.str_not_network))
                }
            })
            .loader(_mActivity)
            .build()
            .post()
    }

    companion object {
        /**
         * Stores the name under "mName", the key onInitView reads; a null name is stored as null.
         */
        fun newInstance(name: String?): AccountSettingFragment {
            return AccountSettingFragment().apply {
                arguments = bundleOf("mName" to name)
            }
        }
    }
}
