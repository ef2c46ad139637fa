/*
 * Shows the gift list page and lets the user claim a gift. Each time the page is shown it posts
 * /giftBagList, writes VIP level, points and their expiry into a list header, and puts the gifts
 * into the adapter. A debounced tap on an item's get button posts /giftBagReceive for that gift,
 * copies the returned code to the clipboard and shows it in a toast. For IGiftBagSubPage it stores
 * the opened flag from onPageOpenedStatus in onViewOpened instead of setting alpha. The default
 * fade-in on show and fade-out on hide then follow that flag.
 */
package auth.u16gw.com.body.tribute.sub_page.bag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import auth.u16gw.com.R
import auth.u16gw.com.base.JPlayBaseFragment
import auth.u16gw.com.base.apply.ToastView
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.base.gadgets.statelayout.StateLayout
import auth.u16gw.com.base.gadgets.statelayout.errorOn
import auth.u16gw.com.base.net_work.RestClient
import auth.u16gw.com.base.net_work.bean.DataConvert
import auth.u16gw.com.base.net_work.callback.IError
import auth.u16gw.com.base.net_work.callback.IFailure
import auth.u16gw.com.base.net_work.callback.ISuccess
import auth.u16gw.com.base.net_work.callback.ISuccessJsonRaw
import auth.u16gw.com.base.recycler.JssBaseQuickAdapter
import auth.u16gw.com.base.recycler.JssBaseViewHolder
import auth.u16gw.com.body.tribute.sub_page.IGiftBagSubPage
import auth.u16gw.com.body.tribute.sub_page.bag.bean.GiftBagEntity

import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.DebouncingUtils

import org.json.JSONObject

/**
 * 礼包 (page 1): the user's VIP level, points and their expiry above the gifts (/giftBagList).
 * "Get" claims a gift (/giftBagReceive); its code goes to the clipboard.
 */
class GiftBagFragment : JPlayBaseFragment(), IGiftBagSubPage {

    /**
     * Written only by onPageOpenedStatus and read by isPageOpened. True lets onPageSupportVisible
     * fade the root to alpha 1; false lets onPageSupportInvisible fade it to 0.
     */
    private var onViewOpened = false
    private var mLoading: StateLayout? = null
    private var mHeader: View? = null
    /**
     * A field of the fragment rather than of its view, so its rows outlive view recreation. Its
     * data decides in loadGiftBag whether the loading state is shown.
     */
    private val mAdapter = object : JssBaseQuickAdapter<GiftBagEntity.GiftBagPackage>(R.layout.main_gift_bag_fragment_list_item) {
        override fun convert(holder: JssBaseViewHolder, item: GiftBagEntity.GiftBagPackage?) {
            holder.setText(R.id.sw_gb_item_title, item?.name)
                .setText(R.id.sw_gb_item_info, item?.info)
                .setImageNetUrl(R.id.sw_gb_item_icon, item?.icon)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setMSuperBackPressedSupport(false)
    }

    override fun getLayoutId(): Int = R.layout.main_gift_bag_v2_fragment_fixed_header

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.findViewById<TextView>(R.id.mTitle).setText(title())
        mLoading = view.findViewById(R.id.mLoading)
        mLoading?.setNoBackground(true)
        mLoading?.mRetryListener = { loadGiftBag() }
        val list = view.findViewById<RecyclerView>(R.id.mRecyclerView)
        list.layoutManager = LinearLayoutManager(_mActivity)
        // Inflated with the list as parent only for layout params and not attached here; the
        // adapter adds it as a header instead.
        mHeader = LayoutInflater.from(_mActivity).inflate(R.layout.main_gift_bag_fragment_header, list, false)
        mAdapter.addHeaderView(mHeader!!)
        // Only the get button is registered, so the child listener below fires for it alone.
        // isValid drops quick repeat taps on the same view, so one tap sends one claim.
        mAdapter.addChildClickViewIds(R.id.sw_gb_item_get)
        mAdapter.setOnItemChildClickListener { _, v, position ->
            if (DebouncingUtils.isValid(v)) onReceive(mAdapter.getItem(position))
        }
        list.adapter = mAdapter
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Fades first, then reloads on every show, so points and gifts are refreshed each time the
        // page comes back.
        onPageSupportVisible()
        loadGiftBag()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    private fun loadGiftBag() {
        // Shows the loading state only while the list is empty. Later reloads keep the current
        // rows on screen until setList replaces them.
        if (mAdapter.data.isEmpty()) mLoading?.showLoading()
        RestClient.builder(DataConvert(GiftBagEntity::class.java, true))
            .url("/giftBagList")
            .params("uid", UserInfo.getUserid())
            .params("token", UserInfo.getToken())
            .success(object : ISuccess<GiftBagEntity> {
                override fun onSuccess(response: GiftBagEntity?) {
                    mLoading?.showContent()
                    val user = response?.user
                    // A missing user or field formats 0, e.g. a null user gives the VIP text with
                    // level 0; the expiry text is simply set to null.
                    mHeader?.findViewById<TextView>(R.id.mLeveText)?.text = getString(R.string.gift_bag_vip, user?.vip ?: 0)
                    mHeader?.findViewById<TextView>(R.id.mInfoWage)?.text = getString(R.string.gift_bag_yz, user?.yz ?: 0)
                    mHeader?.findViewById<TextView>(R.id.mTime)?.text = user?.time
                    // Replaces all rows with the new gift list.
                    mAdapter.setList(response?.gift)
                }
            })
            .errorOn(mLoading)
            .build()
            .post()
    }

    private fun onReceive(gift: GiftBagEntity.GiftBagPackage) {
        RestClient.builder(DataConvert<String>())
            .url("/giftBagReceive")
            .params("uid", UserInfo.getUserid())
            .params("token", UserInfo.getToken())
            .params("gift_id", gift.id ?: "")
            .successJsonRaw(object : ISuccessJsonRaw {
                override fun onSuccess(response: String?) {
                    // A null response becomes an empty string, which JSONObject rejects. That or
                    // any other parse error gives an empty code, as does a missing "code" key
                    // through optString, and the empty code is still copied and shown.
                    val code = try {
                        JSONObject(response ?: "").optString("code")
                    } catch (e: Exception) {
                        ""
                    }
                    ClipboardUtils.copyText(code)
                    ToastView.toastInfo(_mActivity, getString(R.string.gift_bag_code_copied, code))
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

    /**
     * requireView throws IllegalStateException when the fragment has no view, so the page fades
     * may only run while the view exists.
     */
    override fun onRootView(): View = requireView()

    override fun pageId(): Int = 1

    override fun icon(): Int = R.drawable.main_gift_floating_gift_bag

    override fun title(): Int = R.string.gift_floating_gift_bag

    /**
     * Replaces the default, which sets alpha directly. Here only the flag changes, and the alpha
     * stays as it is until a fade runs.
     */
    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    override fun isPageOpened(): Boolean = onViewOpened

    companion object {
        /**
         * Arguments start as an empty Bundle, and nothing in this class reads them.
         */
        fun newInstance(): GiftBagFragment {
            val fragment = GiftBagFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
