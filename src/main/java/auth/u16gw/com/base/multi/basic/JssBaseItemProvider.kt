package auth.u16gw.com.base.multi.basic

import android.content.Context
import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Draws the rows of one item type of a JssBaseProviderMultiAdapter. Clicks on the views named by
 * addChildClickViewIds come to onChildClick.
 */
abstract class JssBaseItemProvider<T, VH : BaseViewHolder> {

    lateinit var context: Context

    var adapter: JssBaseProviderMultiAdapter<T, VH>? = null
        internal set

    internal val childClickViewIds = mutableListOf<Int>()

    abstract val itemViewType: Int

    abstract val layoutId: Int

    abstract fun convert(helper: VH?, item: T)

    open fun onViewAttachedToWindow(holder: VH) {}

    open fun onChildClick(helper: BaseViewHolder, view: View, data: T, position: Int) {}

    fun addChildClickViewIds(vararg ids: Int) {
        childClickViewIds.addAll(ids.toList())
    }
}
