/*
 * Checks a RecyclerView quick adapter in a three-column grid. convert binds each string through
 * the holder's chained setters, an added header takes position 0 and spans the whole row, and
 * clears empties the data.
 */
package auth.u16gw.com.base.recycler

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import auth.u16gw.com.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JssBaseQuickAdapterTest {

    @Test
    fun rowsBindThroughTheHolderAndTheHeaderFillsAGridRow() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = object : JssBaseQuickAdapter<String>(R.layout.f_base_sw_toast_layout, mutableListOf("a", "")) {
            override fun convert(helper: JssBaseViewHolder, item: String) {
                helper.setText(R.id.toast_text, item).setViewVisible(R.id.toast_text, item.isNotEmpty())
            }
        }
        // The header shifts each data item one position down, so "a" sits at adapter position 1
        // and the empty string at 2.
        adapter.addHeaderView(TextView(activity))
        val list = RecyclerView(activity)
        val grid = GridLayoutManager(activity, 3)
        list.layoutManager = grid
        list.adapter = adapter
        list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 900, 1600)

        // The adapter's span lookup gives the header all 3 columns and a data row 1.
        assertEquals(3, grid.spanSizeLookup.getSpanSize(0))
        assertEquals(1, grid.spanSizeLookup.getSpanSize(1))
        val first = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.toast_text)
        assertEquals("a", first.text.toString())
        val empty = list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<TextView>(R.id.toast_text)
        // setViewVisible with false hides the view as GONE, not INVISIBLE, so the empty row's text
        // takes no space.
        assertEquals(View.GONE, empty.visibility)

        adapter.clears()
        assertEquals(0, adapter.data.size)
    }
}
