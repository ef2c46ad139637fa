package auth.u16gw.com.base.gadgets.abs_view_holder

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The panel a screen stacks its view holders in. A holder pushed over another is added after it,
 * so the last content view is the one on top.
 */
class ViewHolderPanelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    val lastViewHolderContentView: ViewHolderContentView?
        get() = (childCount - 1 downTo 0).map { getChildAt(it) }.firstOrNull { it is ViewHolderContentView } as? ViewHolderContentView

    fun addViewHolder(proxy: ContentViewProxy, holder: AbsViewHolder) {
        holder.addToParent(proxy)
    }

    /**
     * Replaces whatever the panel shows with this holder.
     */
    fun addViewHolderTable(proxy: ContentViewProxy, holder: AbsViewHolder) {
        holder.addToParentTable(proxy)
    }
}
