/*
 * Shows the bound mobile number from /bindInfo and loads it again after a bind. A debounced tap on
 * the mobile row opens AccountBandWithMobileDialog as a child fragment with isBindOver set. Only a
 * true value from that callback starts another load, which shows the loading state again.
 */
package auth.u16gw.com.body.tribute.sub_page.profile.account_band

import android.os.Bundle
import android.view.View
import android.widget.TextView

import auth.u16gw.com.R
import auth.u16gw.com.base.JPlayBaseFragment
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.base.gadgets.statelayout.StateLayout
import auth.u16gw.com.base.gadgets.statelayout.errorOn
import auth.u16gw.com.base.net_work.RestClient
import auth.u16gw.com.base.net_work.bean.DataConvert
import auth.u16gw.com.base.net_work.callback.ISuccessJsonRaw

import com.blankj.utilcode.util.DebouncingUtils

import org.json.JSONObject

/**
 * 绑定设置: shows the bound mobile (/bindInfo); the mobile row opens AccountBandWithMobileDialog,
 * and a finished bind reloads the row.
 */
class AccountBandSettingFragment : JPlayBaseFragment() {

    private var mLoading: StateLayout? = null
    private var mMobile: TextView? = null

    override fun getLayoutId(): Int = R.layout.main_account_band_setting_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mLoading = view.findViewById(R.id.mLoading)
        // mTitleEx holds either the mobile number or the not-bound text.
        mMobile = view.findViewById(R.id.mTitleEx)
        mLoading?.setNoBackground(true)
        mLoading?.mRetryListener = { loadBindInfo() }
        view.findViewById<View>(R.id.mNavBack).setOnClickListener { pop() }
        view.findViewById<View>(R.id.mMobileLayout).setOnClickListener {
            if (DebouncingUtils.isValid(it)) {
                AccountBandWithMobileDialog.newInstance().apply {
                    // A false value leaves the row as it is; no request is made.
                    isBindOver = { over -> if (over) loadBindInfo() }
                }.show(childFragmentManager, TAG)
            }
        }
        loadBindInfo()
    }

    private fun loadBindInfo() {
        // Every load, including one after a bind, shows the loading state over the row.
        mLoading?.showLoading()
        RestClient.builder(DataConvert<String>(String::class.java, true))
            .url("/bindInfo")
            .params("uid", UserInfo.getUserid())
            .params("token", UserInfo.getToken())
            .successJsonRaw(object : ISuccessJsonRaw {
                override fun onSuccess(response: String?) {
                    // A null response or non-JSON text fails to parse and gives an empty value; a
                    // missing "mobile" key gives one through optString. Any empty value shows the
                    // not-bound text.
                    val mobile = try {
                        JSONObject(response ?: "").optString("mobile")
                    } catch (e: Exception) {
                        ""
                    }
                    mMobile?.text = mobile.ifEmpty { getString(R.string.account_band_not_bound) }
                    mLoading?.showContent()
                }
            })
            .errorOn(mLoading)
            .build()
            .post()
    }

    companion object {
        private const val TAG = "AccountBandSettingFragment"

        fun newInstance(): AccountBandSettingFragment {
            val fragment = AccountBandSettingFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
