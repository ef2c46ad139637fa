/*
 * Wraps a subclass's inflated layout in a clickable ViewHolderContentView at construction, then
 * attaches that wrapper to a parent when asked. It can go beside the other children, replace them,
 * or stack over a previous view, which it hides. The first attach of any kind runs initView and
 * registers the holder with an activity's lifecycle, once per holder. Each wrapper records the
 * view beneath it, the proxy answerable for its removal and its owning holder, and the remove
 * methods follow these links.
 */
package auth.u16gw.com.base.gadgets.abs_view_holder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import auth.u16gw.com.base.apply.goneAlphaAnimation
import auth.u16gw.com.base.apply.visibleAlphaAnimation

abstract class AbsViewHolder(val mContext: Context, protected val mParentView: ViewGroup) : ContentViewProxy {


    var mContentView: ViewHolderContentView? = null
        protected set
    private var isInitView = false
    private var mTag = ""

    init {
        mTag = javaClass.simpleName
        mContentView = ViewHolderContentView(mContext).apply { isClickable = true }
        // getLayoutId is called during base-class construction, before subclass properties are
        // initialized, so it must not depend on them. Inflating with attachToRoot false keeps the
        // parent's layout params but leaves adding the view to the wrapper.
        LayoutInflater.from(mContext).inflate(getLayoutId(), mParentView, false).apply {
            mContentView?.addView(this, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }
    }

    abstract fun getLayoutId(): Int
    abstract fun initView()

    override fun addToParent(mProxy: ContentViewProxy?) {
        mContentView?.mCurrentProxy = mProxy
        mContentView?.mProxy = this
        mContentView?.let { mParentView.addView(it, layoutParams()) }
        enterInAnim(null)
        // The isInitView flag makes initView and addObserver run only on the first attach, even if
        // the holder is attached again later.
        if (!isInitView) {
            initView()
            addObserver()
            isInitView = true
        }
    }

    open fun layoutParams(): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
    }

    override fun addToParentTable(mProxy: ContentViewProxy?) {
        mContentView?.mCurrentProxy = mProxy
        mContentView?.mProxy = this
        if (mContentView != null) {
            // Every existing child is cleared first, so this holder becomes the parent's only
            // content.
            mParentView.removeAllViews()
            mParentView.addView(mContentView!!, layoutParams())
        }
        enterInAnim(null)
        if (!isInitView) {
            initView()
            addObserver()
            isInitView = true
        }
    }


    override fun addToParent(mPreView: ViewHolderContentView?) {
        mContentView?.mPreView = mPreView
        // When stacked over mPreView, this holder is its own removal proxy. The parent check skips
        // re-adding a wrapper that is still attached.
        mContentView?.mCurrentProxy = this
        mContentView?.mProxy = this
        if (mContentView != null && mContentView?.parent == null) {
            val params = layoutParams()
            mContentView?.layoutParams = params
            mContentView?.let { mParentView.addView(it, params) }
        }
        enterInAnim(mPreView)
        if (!isInitView) {
            initView()
            addObserver()
            isInitView = true
        }
    }

    protected open fun addObserver() {
        if (mContext is AppCompatActivity) mContext.lifecycle.addObserver(this)
    }

    protected open fun removeObserver() {
        if (mContext is AppCompatActivity) mContext.lifecycle.removeObserver(this)
    }

    override fun removeFromParent() {
        removeObserver()
        // With no previous view, the whole removal goes through the current proxy (a holder that is
        // its own proxy detaches its view). Otherwise the previous view is faded back, its holder
        // gets onReViews, and only this view is detached.
        if (mContentView?.mPreView == null) {
            if (mContentView?.mCurrentProxy === this) onRemove() else mContentView?.mCurrentProxy?.removeAllFromParent()
            mContentView?.mCurrentProxy = null
            return
        }
        exitAnim()
        if (mContentView?.mPreView?.mProxy != null) mContentView?.mPreView?.mProxy!!.onReViews()
        onRemove()
    }

    /**
     * Detaches the wrapper from whichever parent holds it now, which need not be mParentView.
     */
    protected open fun onRemove() {
        mContentView?.parent?.let {
            (it as ViewGroup).removeView(mContentView)
        }
        mContentView?.mCurrentProxy = null
    }

    protected open fun exitAnim() {
        mContentView?.mPreView?.visibleAlphaAnimation()
        mContentView?.goneAlphaAnimation()
    }

    protected open fun enterInAnim(mPreView: ViewHolderContentView?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleAlphaAnimation()
    }


    override fun removeAllFromParent() {
        removeObserver()
        // With nothing beneath, this matches removeFromParent. Otherwise removal goes to the proxy
        // of the view beneath; when that proxy is an AbsViewHolder, the hand-off repeats down the
        // chain of previous views.
        if (mContentView?.mPreView == null) {
            if (mContentView?.mCurrentProxy === this) onRemove() else mContentView?.mCurrentProxy?.removeAllFromParent()
            return
        }
        mContentView?.mPreView?.mCurrentProxy?.removeAllFromParent()
        mContentView?.mCurrentProxy = null
    }


}
