/*
 * Shows a full-screen choice page whose three buttons share one click handler. A click stores the
 * button id and removes the page. Unless the back button was pressed, it then calls the listener,
 * which reads the choice with isAccountLogin or isQuicklyLogin.
 */
package auth.u16gw.com.body.ring_up.viewholder

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import auth.u16gw.com.R
import auth.u16gw.com.base.gadgets.abs_view_holder.AbsViewHolder

/**
 * 快速登录: account or guest login. The page closes, then the listener reads which was picked.
 */
class FastLoginHolderView(context: Context, mParentView: ViewGroup) : AbsViewHolder(context, mParentView),
    View.OnClickListener {

    private var mListener: ((FastLoginHolderView) -> Unit)? = null
    /**
     * Stays NO_ID until a click, so both queries return false before then.
     */
    private var mClickId = View.NO_ID

    override fun getLayoutId(): Int = R.layout.main_fast_login_view_holder

    override fun initView() {
        for (id in intArrayOf(R.id.sw_page_back, R.id.sw_account_signIn, R.id.sw_quickly_signIn)) {
            mContentView?.findViewById<View>(id)?.setOnClickListener(this)
        }
    }

    fun setListener(listener: (FastLoginHolderView) -> Unit): FastLoginHolderView {
        mListener = listener
        return this
    }

    fun isAccountLogin(): Boolean = mClickId == R.id.sw_account_signIn

    fun isQuicklyLogin(): Boolean = mClickId == R.id.sw_quickly_signIn

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun onClick(v: View?) {
        // The id is stored before the page is removed and the listener runs, so the listener sees
        // the choice.
        mClickId = v?.id ?: View.NO_ID
        removeFromParent()
        if (mClickId != R.id.sw_page_back) mListener?.invoke(this)
    }
}
