/*
 * Contract for attaching, detaching and re-showing view holders, which also makes them lifecycle
 * observers; every method's default body is empty.
 */
package auth.u16gw.com.base.gadgets.abs_view_holder

interface ContentViewProxy : ViewHolderLifecycleOb {

    fun addToParent(mPreView: ViewHolderContentView? = null) {}

    fun addToParent(mProxy: ContentViewProxy? = null) {}
    fun addToParentTable(mProxy: ContentViewProxy? = null) {}

    fun removeFromParent() {}
    fun removeAllFromParent() {}
    fun onReViews() {}
}
