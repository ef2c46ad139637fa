/*
 * Frame that wraps a holder's layout, starts GONE and carries the stacking links: the view beneath
 * it, the proxy that handles removal, and the holder that owns it.
 */
package auth.u16gw.com.base.gadgets.abs_view_holder

import android.content.Context
import android.util.AttributeSet
import android.view.View
import auth.u16gw.com.base.gadgets.AutoSizeFrameLayout

class ViewHolderContentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : AutoSizeFrameLayout(context, attrs, defStyle) {

    var mPreView: ViewHolderContentView? = null
    var mCurrentProxy: ContentViewProxy? = null
    var mProxy: ContentViewProxy? = null

    init {
        visibility = View.GONE
    }
}
