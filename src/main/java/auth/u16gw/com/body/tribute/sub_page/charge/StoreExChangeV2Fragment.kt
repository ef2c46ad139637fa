/*
 * A charge page within the gift bag that places a StoreExChangeV3ContentViewHolder inside a
 * ViewHolderPanelView and shows the holder's apply-order text on a separate TextView. onInitView
 * builds the holder, subscribes to its text, registers it with the panel and makes the text open
 * ChargeFragment. Each time the page becomes visible it reports this to the page and calls the
 * holder's onFirstLoading. The opened state is stored in a flag that the page sets and reads back.
 */
package auth.u16gw.com.body.tribute.sub_page.charge

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import auth.u16gw.com.R
import auth.u16gw.com.base.JPlayBaseFragment
import auth.u16gw.com.base.gadgets.abs_view_holder.ContentViewProxy
import auth.u16gw.com.base.gadgets.abs_view_holder.ViewHolderPanelView
import auth.u16gw.com.body.tribute.sub_page.IGiftBagSubPage
import auth.u16gw.com.body.tribute.sub_page.charge.viewholder.StoreExChangeV3ContentViewHolder

import com.blankj.utilcode.util.DebouncingUtils

class StoreExChangeV2Fragment : JPlayBaseFragment(), ContentViewProxy, IGiftBagSubPage {
    /**
     * Returns the fixed id 3 for this sub page.
     */
    override fun pageId(): Int = 3

    /**
     * Written only by onPageOpenedStatus and read by isPageOpened; it stays false until a status
     * is reported.
     */
    private var onViewOpened = false

    private var mViewHolder: StoreExChangeV3ContentViewHolder? = null
    private var mMainApplyOrder: TextView? = null

    private var mRootContainer: ViewHolderPanelView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cleared right after super.onCreate, which turns off the base fragment's
        // isMSuperBackPressedSupport for this page.
        isMSuperBackPressedSupport = false
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.findViewById<TextView?>(R.id.mTitle)?.setText(title())
        this.mRootContainer = view.findViewById<ViewHolderPanelView?>(R.id.mRootContainer)
        mMainApplyOrder = view.findViewById<TextView?>(R.id.main_apply_order)

        // The holder is built only when the layout contains the panel; otherwise mViewHolder stays
        // null and every later holder call is skipped.
        mRootContainer?.let { panel ->
            mViewHolder = StoreExChangeV3ContentViewHolder(_mActivity, panel)
        }

        // Set before addViewHolder; each text the holder reports replaces the label of the
        // apply-order button.
        mViewHolder?.mApplyOrderText = {
            mMainApplyOrder?.text = it
        }

        mViewHolder?.let { holder ->
            mRootContainer?.addViewHolder(this@StoreExChangeV2Fragment, holder)
        }

        mMainApplyOrder?.setOnClickListener {
            // DebouncingUtils.isValid rejects repeated taps on the same view within its window, so
            // a burst of taps starts one ChargeFragment.
            if (DebouncingUtils.isValid(it)) {
                start(ChargeFragment.newInstance())
            }
        }
    }

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    override fun isPageOpened(): Boolean {
        return onViewOpened
    }

    override fun getLayoutId(): Int {
        return R.layout.main_store_exchange_v2_fragment_layout
    }


    @DrawableRes
    override fun icon(): Int {
        return R.drawable.main_gift_floating_charge
    }

    @StringRes
    override fun title(): Int {
        return R.string.gift_floating_charge
    }

    override fun onRootView(): View {
        // requireView throws IllegalStateException when the fragment has no view, so the panel
        // should use this only while the view exists.
        return requireView()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
        // Runs on every return to visibility, not only the first.
        mViewHolder?.onFirstLoading()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    companion object {
        fun newInstance(): StoreExChangeV2Fragment {
            // Arguments are an empty Bundle.
            val args = Bundle()
            val fragment = StoreExChangeV2Fragment()
            fragment.arguments = args
            return fragment
        }
    }
}
