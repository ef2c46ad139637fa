/*
 * Multi-type chat adapter that registers each given provider in list order, then picks the
 * provider for each row from the item's own itemType.
 */
package auth.u16gw.im.ui.chat.panel

import auth.u16gw.com.base.multi.basic.JssBaseItemProvider
import auth.u16gw.com.base.multi.basic.JssBaseProviderMultiAdapter
import auth.u16gw.com.base.recycler.JssBaseViewHolder

class ImMultiAdapter(data: MutableList<ImModel>? = null, mProviderList: List<JssBaseItemProvider<ImModel, JssBaseViewHolder>>) :
    JssBaseProviderMultiAdapter<ImModel, JssBaseViewHolder>(data) {

    init {
        for (item in mProviderList)
            addItemProvider(item)
    }

    override fun getItemType(data: List<ImModel>, position: Int): Int {
        return data[position].itemType
    }
}
