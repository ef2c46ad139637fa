/*
 * Keeps the tabs in a list whose indexes are their positions. Each tab's click handler calls
 * setCurrentItem with the index the tab had when it was added. The selected index starts at 0, so
 * the first tab added is marked selected without any listener call.
 */
package auth.u16gw.com.base.gadgets.bottom_bar

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A row of tabs of equal width. Tapping a tab, or setCurrentItem, selects it and tells the
 * listener; tapping the selected tab again is a reselect.
 */
class BottomBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface OnTabSelectedListener {
        fun onTabSelected(position: Int, prePosition: Int)
        fun onTabUnselected(position: Int)
        fun onTabReselected(position: Int)
    }

    private val mTabs = mutableListOf<BottomBarTab>()
    private var mCurrentPosition = 0
    private var mListener: OnTabSelectedListener? = null

    init {
        orientation = HORIZONTAL
    }

    fun addItem(tab: BottomBarTab): BottomBar {
        val position = mTabs.size
        tab.setOnClickListener { setCurrentItem(position) }
        tab.isSelected = position == mCurrentPosition
        mTabs.add(tab)
        addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        return this
    }

    fun setOnTabSelectedListener(listener: OnTabSelectedListener?) {
        mListener = listener
    }

    fun setCurrentItem(position: Int) {
        // Positions outside the added tabs are ignored, e.g. 3 when there are three tabs.
        if (position !in mTabs.indices) return
        if (position == mCurrentPosition) {
            mListener?.onTabReselected(position)
            return
        }
        val prePosition = mCurrentPosition
        mCurrentPosition = position
        mTabs[prePosition].isSelected = false
        mTabs[position].isSelected = true
        // The listener hears onTabSelected for the new tab before onTabUnselected for the old one,
        // after both tabs' selected states have already changed.
        mListener?.onTabSelected(position, prePosition)
        mListener?.onTabUnselected(prePosition)
    }
}
