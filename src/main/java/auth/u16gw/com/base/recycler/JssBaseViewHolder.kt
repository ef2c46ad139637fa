package auth.u16gw.com.base.recycler

import android.util.Size
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The SDK's row holder: its setters return it, so they chain with the BRVAH ones.
 */
open class JssBaseViewHolder(view: View) : BaseViewHolder(view) {

    override fun setText(viewId: Int, value: CharSequence?): JssBaseViewHolder {
        super.setText(viewId, value)
        return this
    }

    /**
     * Hidden views keep their room (INVISIBLE).
     */
    fun setJsVisible(viewId: Int, visible: Boolean): JssBaseViewHolder {
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.INVISIBLE
        return this
    }

    /**
     * Hidden views give up their room (GONE).
     */
    fun setViewVisible(viewId: Int, visible: Boolean): JssBaseViewHolder {
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    fun setImageNetUrl(viewId: Int, url: String?): JssBaseViewHolder {
        val view = getView<ImageView>(viewId)
        Glide.with(view).load(url).into(view)
        return this
    }

    fun setLayoutSize(viewId: Int, size: Size): JssBaseViewHolder {
        val view = getView<View>(viewId)
        view.layoutParams = view.layoutParams.apply {
            width = size.width
            height = size.height
        }
        return this
    }
}
