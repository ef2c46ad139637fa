/*
 * Routes each row to the JssBaseItemProvider registered for its view type. Subclasses pick the
 * type per position, and holder creation, binding, attach events and child clicks all go to that
 * provider.
 */
package auth.u16gw.com.base.multi.basic

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * A list whose rows are drawn by the provider registered for each item's type.
 */
abstract class JssBaseProviderMultiAdapter<T, VH : BaseViewHolder>(data: MutableList<T>? = null) :
    BaseQuickAdapter<T, VH>(0, data) {

    private val providers = SparseArray<JssBaseItemProvider<T, VH>>()

    fun addItemProvider(provider: JssBaseItemProvider<T, VH>) {
        // Sets the provider's back-reference to this adapter; a later provider with the same type
        // replaces the earlier one.
        provider.adapter = this
        providers.put(provider.itemViewType, provider)
    }

    protected abstract fun getItemType(data: List<T>, position: Int): Int

    override fun getDefItemViewType(position: Int): Int = getItemType(data, position)

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): VH {
        // Throws for a type with no provider. A provider's context is set only when a holder of
        // its type is created.
        val provider = providers.get(viewType) ?: throw IllegalStateException("No provider for view type $viewType")
        provider.context = parent.context
        return createBaseViewHolder(parent, provider.layoutId)
    }

    override fun onItemViewHolderCreated(viewHolder: VH, viewType: Int) {
        val provider = providers.get(viewType) ?: return
        for (id in provider.childClickViewIds) {
            viewHolder.getViewOrNull<View>(id)?.setOnClickListener { view ->
                val position = viewHolder.bindingAdapterPosition - headerLayoutCount
                // Subtracting the header count turns the holder position into a data index; any
                // index outside the data, such as a header row or an unknown position, is ignored.
                if (position in data.indices) provider.onChildClick(viewHolder, view, data[position], position)
            }
        }
    }

    override fun convert(holder: VH, item: T) {
        providers.get(holder.itemViewType)?.convert(holder, item)
    }

    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        providers.get(holder.itemViewType)?.onViewAttachedToWindow(holder)
    }
}
