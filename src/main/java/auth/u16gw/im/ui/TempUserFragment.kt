/*
 * Shows one temporary chat user fetched from the server and opens a chat with that user when
 * tapped. Once the view exists, the back button is wired to pop. A POST then goes to
 * /chatUserInfo, and DataConvert parses the body into a TempUserBean. The success callback prints
 * the bean into the user-list TextView and sets a click that starts ChatFragment. Errors are only
 * logged.
 */
package auth.u16gw.im.ui

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import auth.u16gw.com.R
import auth.u16gw.com.base.JPlayBaseFragment
import auth.u16gw.com.base.net_work.RestClient
import auth.u16gw.com.base.net_work.bean.DataConvert
import auth.u16gw.com.base.net_work.callback.IError
import auth.u16gw.com.base.net_work.callback.IFailure
import auth.u16gw.com.base.net_work.callback.ISuccess
import auth.u16gw.im.ui.chat.ChatFragment

/**
 *用于打开临时账号系统
 */
class TempUserFragment : JPlayBaseFragment() {
    override fun getLayoutId(): Int = R.layout.im_temp_user_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.mNavBack).setOnClickListener { pop() }

        // The request runs each time the view is created, so a recreated view fetches the user
        // again.
        RestClient.builder(
            DataConvert<TempUserBean>(TempUserBean::class.java)
        )
            .url("/chatUserInfo")
            .success(object : ISuccess<TempUserBean> {
                override fun onSuccess(response: TempUserBean?) {
                    // The lookup uses the view captured from onViewCreated and runs only when the
                    // response arrives.
                    val userList = view.findViewById<TextView>(R.id.mUserList)
                    // If the response is null, the text is set to null and the TextView shows
                    // nothing.
                    userList.text = response?.toString()
                    userList.setOnClickListener {
                        // With a null response the click does nothing, so a chat is only started
                        // for a parsed user.
                        if(response!=null){
                            start(ChatFragment.newInstance(response))
                        }
                    }
                }

            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    Log.d("IError", "onError: $msg")
                }
            })
            .failure(object : IFailure {
                override fun onFailure() {

                }

            }).build()
            .post()

    }

    companion object {
        fun newInstance(): TempUserFragment = TempUserFragment()
    }
}
