/*
 * Builds one bottom-bar tab from an inflated layout and keeps its icon, title and unread-dot views
 * for the chained setters, each of which returns the tab.
 */
package auth.u16gw.com.base.gadgets.bottom_bar

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import auth.u16gw.com.R

/**
 * One tab of the BottomBar: icon, title and an unread dot. Selecting the tab selects the icon too
 * (for selector icons) and colours the title.
 */
class BottomBarTab(context: Context) : FrameLayout(context) {

    private val mIcon: ImageView
    private val mTitle: TextView
    private val mUnread: View

    init {
        inflate(context, R.layout.f_base_bottom_bar_tab, this)
        mIcon = findViewById(R.id.iv_tab_icon)
        mTitle = findViewById(R.id.tv_tab_title)
        mUnread = findViewById(R.id.unReading)
        // Calls the overridden setSelected so the title starts in the normal colour; the three
        // lookups above must come first because that method reads mTitle.
        setSelected(false)
    }

    fun setIconRes(iconRes: Int): BottomBarTab {
        mIcon.setImageResource(iconRes)
        return this
    }

    fun setTitleRes(titleRes: Int): BottomBarTab {
        mTitle.setText(titleRes)
        return this
    }

    fun setUnreadCountVisible(visible: Boolean): BottomBarTab {
        mUnread.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // ViewGroup passes the selected state on to its children, so a selector icon follows it;
        // only the title colour is set here by hand.
        mTitle.setTextColor(ContextCompat.getColor(context, if (selected) R.color.f_base_primary_color else R.color.f_base_normalColor))
    }
}
