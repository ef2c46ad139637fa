/*
 * Runs the charge apply form. It loads /chargeInfo, shows its two description texts and builds one
 * radio button per account type, then validates the form and posts it to /chargeApply. The
 * server's ChargeBeanFame is kept in mInfo and also carries the selected type index: the radio
 * group's listener writes it and onApply reads it. When the footer holder has files, they are
 * uploaded first and the list it returns is sent as media. A progress view covers the sending
 * until a callback of the post hides it, and success pops the page.
 */
package auth.u16gw.com.body.tribute.sub_page.charge

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import auth.u16gw.com.R
import auth.u16gw.com.base.JPlayBaseFragment
import auth.u16gw.com.base.apply.ToastView
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.base.gadgets.abs_view_holder.ContentViewProxy
import auth.u16gw.com.base.gadgets.abs_view_holder.ViewHolderPanelView
import auth.u16gw.com.base.gadgets.statelayout.StateLayout
import auth.u16gw.com.base.gadgets.statelayout.errorOn
import auth.u16gw.com.base.net_work.RestClient
import auth.u16gw.com.base.net_work.bean.DataConvert
import auth.u16gw.com.base.net_work.callback.IError
import auth.u16gw.com.base.net_work.callback.IFailure
import auth.u16gw.com.base.net_work.callback.ISuccess
import auth.u16gw.com.base.net_work.callback.ISuccessJsonRaw
import auth.u16gw.com.body.tribute.sub_page.charge.bean.ChargeBean
import auth.u16gw.com.body.tribute.sub_page.charge.bean.ChargeBeanFame
import auth.u16gw.com.neck.view_holder.ChargeFragmentFooterViewHolder

import com.blankj.utilcode.util.DebouncingUtils

/**
 * The apply form of the store exchange: the server's instructions (/chargeInfo), an account type,
 * the order number, the amount, a remark and up to 5 attached files, sent to /chargeApply.
 */
class ChargeFragment : JPlayBaseFragment(), ContentViewProxy {

    private var mLoading: StateLayout? = null
    private var mAccountTypes: RadioGroup? = null
    private var mOrderNum: EditText? = null
    private var mMoney: EditText? = null
    private var mRemark: EditText? = null
    private var mSendSubLoad: View? = null
    private var mFooter: ChargeFragmentFooterViewHolder? = null
    /**
     * Null until /chargeInfo succeeds. While null, a checked type is not recorded and onApply asks
     * the user to choose an account type.
     */
    private var mInfo: ChargeBeanFame? = null

    override fun getLayoutId(): Int = R.layout.main_charge_fragment_header

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mLoading = view.findViewById(R.id.mLoading)
        mAccountTypes = view.findViewById(R.id.accountTypeList)
        mOrderNum = view.findViewById(R.id.orderNumTv)
        mMoney = view.findViewById(R.id.money)
        mRemark = view.findViewById(R.id.remark)
        mSendSubLoad = view.findViewById(R.id.mSendSubLoad)
        mLoading?.setNoBackground(true)
        mLoading?.mRetryListener = { loadInfo() }
        view.findViewById<ViewHolderPanelView>(R.id.mChargeFootContainer)?.let {
            mFooter = ChargeFragmentFooterViewHolder(_mActivity, it)
            mFooter?.attachFragment = this
            // The footer refers back to this fragment through attachFragment until onDestroy
            // clears it.
            it.addViewHolder(this, mFooter!!)
        }
        view.findViewById<View>(R.id.mNavBack).setOnClickListener { pop() }
        view.findViewById<View>(R.id.mSendSub).setOnClickListener { if (DebouncingUtils.isValid(it)) onApply() }
        // Each button carries its list index as tag, so checkedId maps back to a position; an
        // unknown id or missing tag stores -1, meaning none chosen. Example: buttons for three
        // types, checking the second stores 1.
        mAccountTypes?.setOnCheckedChangeListener { group, checkedId ->
            mInfo?.accountTypeListIndexOfSelected = group.findViewById<View>(checkedId)?.tag as? Int ?: -1
        }
        loadInfo()
    }

    private fun loadInfo() {
        mLoading?.showLoading()
        RestClient.builder(DataConvert(ChargeBean::class.java))
            .url("/chargeInfo")
            .params("uid", UserInfo.getUserid())
            .params("token", UserInfo.getToken())
            .success(object : ISuccess<ChargeBean> {
                override fun onSuccess(response: ChargeBean?) {
                    mLoading?.showContent()
                    showInfo(response?.info)
                }
            })
            .errorOn(mLoading)
            .build()
            .post()
    }

    private fun showInfo(info: ChargeBeanFame?) {
        // Stored before the buttons are rebuilt, so checking a button below writes its index into
        // this new object and not the old one.
        mInfo = info
        view?.findViewById<TextView>(R.id.mDes)?.text = info?.payDescriptionTitle
        view?.findViewById<TextView>(R.id.mDesTv)?.text = info?.payDescription
        // Cleared first, so a retry or reload does not add a second set of buttons.
        mAccountTypes?.removeAllViews()
        // Uses whatever index the received data already holds; -1 leaves every button unchecked.
        val selected = info?.accountTypeListIndexOfSelected ?: -1
        info?.accountTypeList?.forEachIndexed { index, type ->
            val button = RadioButton(_mActivity).apply {
                // Each button needs its own id so the group can report it as checkedId.
                id = View.generateViewId()
                tag = index
                text = type.name
            }
            mAccountTypes?.addView(button)
            if (index == selected) button.isChecked = true
        }
    }

    private fun onApply() {
        // getOrNull turns -1 or an out-of-range index into null. Example: index 3 on a two-item
        // list gives null, and the form asks for a type.
        val type = mInfo?.accountTypeList?.getOrNull(mInfo?.accountTypeListIndexOfSelected ?: -1)
        val orderNum = mOrderNum?.text?.toString().orEmpty().trim()
        val money = mMoney?.text?.toString().orEmpty().trim()
        // Checks type, then order number, then money, and reports only the first missing one; 0
        // means all are present. The remark and the files are not required.
        val hint = when {
            type == null -> R.string.charge_select_account_type
            orderNum.isEmpty() -> R.string.charge_input_order_num
            money.isEmpty() -> R.string.charge_input_money
            else -> 0
        }
        if (hint != 0) {
            ToastView.toastInfo(_mActivity, getString(hint))
            return
        }
        mSendSubLoad?.visibility = View.VISIBLE
        // With files, sending waits until uploadImg passes back its list; without files, it posts
        // at once with an empty list.
        if ((mFooter?.getImgSize() ?: 0) > 0) {
            // A type whose id is null is sent as an empty account_type.
            mFooter?.uploadImg { onSend(type?.id.orEmpty(), orderNum, money, it) }
        } else {
            onSend(type?.id.orEmpty(), orderNum, money, emptyList())
        }
    }

    private fun onSend(accountType: String, orderNum: String, money: String, media: List<String>) {
        RestClient.builder(DataConvert<String>())
            .url("/chargeApply")
            .params("uid", UserInfo.getUserid())
            .params("token", UserInfo.getToken())
            .params("account_type", accountType)
            .params("order_num", orderNum)
            .params("money", money)
            .params("remark", mRemark?.text?.toString().orEmpty())
            .params("media", media.joinToString())
            .successJsonRaw(object : ISuccessJsonRaw {
                override fun onSuccess(response: String?) {
                    // Success, error and failure each hide the progress view, so it does not stay
                    // up after any of them.
                    mSendSubLoad?.visibility = View.GONE
                    ToastView.toastInfo(_mActivity, getString(R.string.send_success))
                    pop()
                }
            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    mSendSubLoad?.visibility = View.GONE
                    ToastView.toastInfo(_mActivity, msg)
                }
            })
            .failure(object : IFailure {
                override fun onFailure() {
                    mSendSubLoad?.visibility = View.GONE
                    ToastView.toastInfo(_mActivity, getString(R.string.str_not_network))
                }
            })
            .build()
            .post()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the footer's reference, so the footer holder no longer points at this fragment
        // after destruction.
        mFooter?.attachFragment = null
    }

    companion object {
        fun newInstance(): ChargeFragment {
            val fragment = ChargeFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
