/*
 * Maps each item's itemType to a layout registered with addItemType and builds row holders from
 * it; the base adapter's layout id is 0 because onCreateDefViewHolder is overridden.
 */
package auth.u16gw.com.base.multi

import android.util.SparseIntArray
import android.view.ViewGroup
import auth.u16gw.com.base.recycler.JssBaseViewHolder
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * A list whose rows take the layout registered for their item's type.
 */
abstract class JssBaseMultiAdapter<T : JssNewMultiItemEntity>(data: MutableList<T>? = null) :
    BaseQuickAdapter<T, JssBaseViewHolder>(0, data) {

    private val layouts = SparseIntArray()

    protected fun addItemType(type: Int, layoutResId: Int) {
        layouts.put(type, layoutResId)
    }

    override fun getDefItemViewType(position: Int): Int = data[position].itemType

    /**
     * A type with no registered layout gets 0 from SparseIntArray.get.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): JssBaseViewHolder =
        createBaseViewHolder(parent, layouts.get(viewType))
}
