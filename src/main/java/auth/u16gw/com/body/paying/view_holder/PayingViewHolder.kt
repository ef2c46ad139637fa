/*
 * Shows the payment-channel picker for the PlayingParam held by the current PayingContentProxy and
 * sends the chosen channel to PayHelper. initView resets PayHelper, registers this holder as its
 * result listener, fills the order header, binds a SimpleAdapter to mPayItemMaps and starts
 * getPayListChanel. In immediate mode the content is hidden and payment starts at once. Otherwise
 * the fetched PayBean list lands in mDataLs, and onPayListRefresh rebuilds it into row maps of
 * NorPayBeanListItem entries only. Row taps move mCurrentPos, and the pay button reads that row's
 * PayBean. PayHelper result, vanish and dialog callbacks come back through the
 * OnPlayResultListener methods.
 */
package auth.u16gw.com.body.paying.view_holder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher

import auth.u16gw.com.R
import auth.u16gw.com.base.apply.JssSpannableString
import auth.u16gw.com.base.apply.ToastView
import auth.u16gw.com.base.apply.goneAlphaAnimation
import auth.u16gw.com.base.apply.netUrlNor
import auth.u16gw.com.base.apply.visibleAlphaAnimation
import auth.u16gw.com.base.bean.play_param.PlayingParam
import auth.u16gw.com.base.gadgets.abs_view_holder.AbsViewHolder
import auth.u16gw.com.base.gadgets.abs_view_holder.ViewHolderContentView
import auth.u16gw.com.base.gadgets.loading_layout.LoadingLayout
import auth.u16gw.com.base.net_work.callback.IError
import auth.u16gw.com.base.net_work.callback.ISuccess
import auth.u16gw.com.base.paying.OnPlayResultListener
import auth.u16gw.com.base.paying.PayBean
import auth.u16gw.com.base.paying.PayingContentProxy
import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.com.neck.paying.PayHelper
import auth.u16gw.com.neck.paying.model.PayBeanList

import com.blankj.utilcode.util.ScreenUtils

class PayingViewHolder(context: Context, mParentView: ViewGroup) : AbsViewHolder(context, mParentView), View.OnClickListener, AdapterView.OnItemClickListener,
    OnPlayResultListener {

    companion object {
        private const val TAG = "PayingViewHolder"
        /**
         * These are the keys of each row map. The adapter binds img, title and check to R.id.img7,
         * R.id.title and R.id.sw_pay_check in that order, and mData holds the row's PayBean for
         * toPay.
         */
        private const val mData = "data"
        private const val img = "img7"
        private const val title = "title"
        private const val check = "check"
    }

    private var mLoading: LoadingLayout? = null
    private var mPayResult: ActivityResultLauncher<Intent>? = null
    private var tabMode: TextView? = null
    private var mPayDialog: FrameLayout? = null
    private var mPayOrder: TextView? = null
    private var mListView: ListView? = null
    private var mAdapter: SimpleAdapter? = null
    private val mPayItemMaps: MutableList<MutableMap<String, Any?>> = ArrayList()

    /**
     * Index into mPayItemMaps, not mDataLs. Other PayBean kinds are skipped there, so the two
     * lists can differ in length. It is never reset, so 0 selects the first channel by default.
     */
    private var mCurrentPos = 0

    /**
     * Holds the raw channel list from the last successful fetch, all PayBean kinds included.
     */
    private val mDataLs = mutableListOf<PayBean>()

    override fun getLayoutId(): Int = R.layout.main_paying_view_holder


    // 获得当前代理实例
    private fun onPayingContentProxy(): PayingContentProxy? {
        // The safe cast yields null when the current proxy is another type, so every proxy call
        // below then does nothing.
        return mContentView?.mCurrentProxy as? PayingContentProxy
    }

    private fun getPlayingParam(): PlayingParam? {
        return onPayingContentProxy()?.getPayingParams()
    }

    override fun initView() {
        // PayHelper is reset before this holder registers as its result listener.
        PayHelper.getInstance().onDestroy();
        PayHelper.getInstance().setPlayResultListener(this)
        mLoading = mContentView?.findViewById(R.id.mLoading)
        tabMode = mContentView?.findViewById(R.id.tabMode)
        mPayDialog = mContentView?.findViewById(R.id.mPayDialog)
        mPayOrder = mContentView?.findViewById(R.id.sw_pay_order)
        // A tap on the content background closes the holder. Clickable children set up below
        // handle their own taps instead.
        mContentView?.setOnClickListener {
            removeFromParent()
        }
        /*
         *   game bg
         */
        val game = U16gwSDK.getConfigurator().getGameBackground()
        tabMode?.let {
            it.text = (game?.companyInformation ?: "")
        }
        /*
         *   init head view
         */
        val playingParam: PlayingParam? = getPlayingParam()
        // The template turns a null param or money into the text "null".
        val payMoney = "${playingParam?.money}"
        mPayOrder?.also {
            // An empty or null ext falls back to "$". For example, info "Gems", ext null and money
            // 10 give "Gems\t$10", with the "10" part passed to first and made bold.
            it.text = JssSpannableString(mContext, "${playingParam?.info}\t${(playingParam?.ext ?: "").ifEmpty { "$" }}${payMoney}").first(
                payMoney
            ).bold()
        }
        mListView = mContentView?.findViewById(R.id.mListView)
        mAdapter = object : SimpleAdapter(
            mContext, mPayItemMaps, R.layout.main_paying_view_holder_list_item,
            arrayOf(img, title, check),
            intArrayOf(R.id.img7, R.id.title, R.id.sw_pay_check)
        ) {
            // super runs first, then the value "gopay" is replaced by a local drawable. Any other
            // value is loaded through netUrlNor, with null passed as "".
            override fun setViewImage(v: ImageView?, value: String?) {
                super.setViewImage(v, value)
                if ("gopay" == value) {
                    v?.setImageResource(R.drawable.main_google_icon)
                } else {
                    v.netUrlNor(value ?: "")
                }
            }
        }
        mListView?.adapter = mAdapter
        mListView?.onItemClickListener = this
        intArrayOf(
            R.id.iv_close, R.id.sw_pay_btn, R.id.sw_pay_tip, R.id.mServiceName
        ).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
        // Retry reruns the whole load, including the immediate-pay check.
        mLoading?.setMRetryListener {
            getPayListChanel()
        }
        getPayListChanel()

        captureScreenShot()
    }


    private fun getPayListChanel() {
        mLoading?.showLoading()
        // In immediate mode no list is fetched. The content stays hidden and the param goes to
        // toPay without a payType set here.
        if (PayHelper.getInstance().isImmediacyToPay()) {
            mContentView?.visibility = View.GONE
            val mParam = getPlayingParam();
            PayHelper.getInstance().toPay(mContext, mParam);
        } else {
            val mParam = getPlayingParam();
            PayHelper.getInstance().getPayListChanel(mParam, object : ISuccess<PayBeanList> {
                override fun onSuccess(response: PayBeanList?) {
                    /*
                     *   init data
                     */
                    val orderMoney = response?.money.orEmpty().ifEmpty { mParam?.money ?: "" }
                    mPayOrder?.also {
                        it.text = JssSpannableString(mContext, "${mParam?.info}\t${(mParam?.ext ?: "").ifEmpty { "$" }}${orderMoney}").first(
                            orderMoney
                        ).bold()
                    }
                    /*
                     *   data change
                     */
                    mDataLs.clear()
                    mDataLs += (response?.list ?: emptyList())
                    onPayListRefresh()
                    /*
                     *   show content
                     */
                    mLoading?.showContent()
                    // Only a non-null empty list switches to the empty state. A null list shows
                    // the content with no rows.
                    if (response?.list?.isEmpty() == true) {
                        mLoading?.showEmpty()
                    }
                }
            }, object : IError {
                override fun onError(code: Int, msg: String) {
                    // The server message is shown, and the retry listener set in initView can
                    // reload.
                    mLoading?.setErrorText(msg)
                    mLoading?.showError()
                }
            })
        }
    }

    override fun enterInAnim(mPreView: ViewHolderContentView?) {
        // In immediate mode the previous view is left as is and this content stays GONE.
        if (!PayHelper.getInstance().isImmediacyToPay()) {
            mPreView?.goneAlphaAnimation()
            mContentView?.visibility = View.VISIBLE
        }
    }


    private fun onPayListRefresh() {
        /*
         *   遍历数据
         */
        mPayItemMaps.clear()
        // mNewIndex counts only kept rows, so check lines up with mCurrentPos in mPayItemMaps. For
        // example, with [Nor A, other kind, Nor B] and mCurrentPos 1, B is checked.
        var mNewIndex = 0
        for (mItem in mDataLs) {
            if (mItem is PayBean.NorPayBeanListItem) {
                val mMap = mutableMapOf<String, Any?>(
                    mData to mItem,
                    img to mItem.payImg,
                    title to mItem.payName,
                    check to (mNewIndex == mCurrentPos),
                )
                mPayItemMaps.add(mMap)
                mNewIndex += 1
            }
        }
        mAdapter?.notifyDataSetChanged()

    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().also {
            it.gravity = Gravity.CENTER
            // The height is 80% of the screen, so a 2400 px screen gives 1920.
            it.height = (ScreenUtils.getScreenHeight() * 0.80).toInt()
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> removeFromParent()
            R.id.sw_pay_btn -> toPay()
            R.id.sw_pay_tip -> {//交易及声明
                onPayingContentProxy()?.payDeals()
            }
            R.id.mServiceName -> {//在线客服
                onPayingContentProxy()?.toService()
            }
        }
    }


    private fun toPay() {
        // This also covers an empty or not-yet-loaded list, where size is 0.
        if (mCurrentPos < 0 || mCurrentPos >= mPayItemMaps.size) {
            ToastView.toastInfo(mContext, mContext.getString(R.string.str_choose_pay))
        } else {
            // payTypeName is written into the PlayingParam returned by the proxy before that
            // object is passed to toPay.
            val basePayItem = (mPayItemMaps[mCurrentPos][mData]) as PayBean
            val mParam = getPlayingParam();
            mParam?.payType = basePayItem.payTypeName
            PayHelper.getInstance().toPay(mContext, mParam);
        }
    }


    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // ListView positions match mPayItemMaps indexes because the adapter is built on that
        // list.
        mCurrentPos = position
        onListRefresh()
    }

    /**
     * Only the check flags are flipped in place, and the rows themselves are not rebuilt.
     */
    private fun onListRefresh() {
        /*
         *   mark the selected item
         */
        for ((index, item) in mPayItemMaps.withIndex()) {
            item[check] = index == mCurrentPos
        }
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Both removal paths do the same cleanup after the parent's removal.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mPayResult?.unregister()
        mPayResult = null;
        PayHelper.getInstance().onDestroy()

    }

    override fun removeFromParent() {
        super.removeFromParent()
        mPayResult?.unregister()
        mPayResult = null;
        PayHelper.getInstance().onDestroy()
    }

    private fun dismissDialogV2() {
        mPayDialog?.goneAlphaAnimation()
    }

    private fun createDialogV2() {
        mPayDialog?.visibleAlphaAnimation()
    }


    private fun captureScreenShot() {
    }

    override fun onResult(notifyStatus: Boolean, msg: String?) {
        // A null message is forwarded as "".
        onPayingContentProxy()?.onResult(notifyStatus, msg ?: "")
    }

    override fun onVanish() {
        (mContext as Activity).finish()
    }

    /**
     * The overlay mPayDialog is shown or hidden with an alpha animation.
     */
    override fun onShowDialog(isShowDialog: Boolean) {
        if (isShowDialog) {
            createDialogV2()
        } else {
            dismissDialogV2()
        }
    }


}
