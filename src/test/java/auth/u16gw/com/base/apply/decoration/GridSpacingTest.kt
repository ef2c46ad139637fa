/*
 * Robolectric tests that lay out real RecyclerView grids in a fixed 900 by 1600 pixel box and
 * compare the item offsets two spacing decorations give. One adapter has a header over plain rows,
 * and the other has items that declare their own span size.
 */
package auth.u16gw.com.base.apply.decoration

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import auth.u16gw.com.R
import auth.u16gw.com.base.multi.JssBaseMultiAdapter
import auth.u16gw.com.base.multi.JssNewMultiItemEntity
import auth.u16gw.com.base.recycler.JssBaseQuickAdapter
import auth.u16gw.com.base.recycler.JssBaseViewHolder
import com.blankj.utilcode.util.SizeUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GridSpacingTest {

    /**
     * Item type 1 matches the layout the adapter registers, and the reported span lets each cell
     * take one or both of the grid's columns.
     */
    private data class Cell(val span: Int) : JssNewMultiItemEntity, SpanSize {
        override val itemType = 1
        override fun getSpanSize() = span
    }

    /** The offsets the decoration gives each laid-out row, by adapter position. */
    private fun offsets(adapter: RecyclerView.Adapter<*>, spans: Int, decoration: RecyclerView.ItemDecoration): Map<Int, Rect> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity)
        list.layoutManager = GridLayoutManager(activity, spans)
        list.addItemDecoration(decoration)
        list.adapter = adapter
        list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 900, 1600)
        // Only laid-out children are read, each with a fresh State, and the map is keyed by
        // adapter position, so the header counts as position 0.
        return (0 until list.childCount).map { list.getChildAt(it) }.associate { child ->
            list.getChildAdapterPosition(child) to Rect().also { decoration.getItemOffsets(it, child, list, RecyclerView.State()) }
        }
    }

    @Test
    fun gridSpacingDecorationSpreadsTheGapOverColumnsAfterTheHeader() {
        val adapter = JssBaseQuickAdapter<String>(R.layout.f_base_sw_toast_layout, mutableListOf("a", "b", "c", "d"))
        adapter.addHeaderView(TextView(Robolectric.buildActivity(Activity::class.java).get()))
        val s = SizeUtils.dp2px(10f)
        val rects = offsets(adapter, 3, GridSpacingDecoration())
        // The header spans the row, so it gets no side offsets, a full gap s above and half a gap
        // below.
        assertEquals(Rect(0, s, 0, s / 2), rects[0])
        // With 3 columns and s = 10 px, the columns get left/right offsets of (10, 3), (7, 6) and
        // (4, 10), so each pair of neighbouring gaps adds up to s.
        assertEquals(Rect(s, s, s / 3, s), rects[1])
        assertEquals(Rect(s - s / 3, s, 2 * s / 3, s), rects[2])
        assertEquals(s - 2 * s / 3, rects[3]!!.left)
        assertEquals(s, rects[3]!!.right)
        // Position 4 wraps to a new row in column 0, so its left offset is the full gap again.
        assertEquals(s, rects[4]!!.left)
    }

    @Test
    fun gridSpacingItemDecorationGivesFullSpanItemsNoSideGaps() {
        val adapter = object : JssBaseMultiAdapter<Cell>(mutableListOf(Cell(2), Cell(1), Cell(1))) {
            init {
                addItemType(1, R.layout.f_base_sw_toast_layout)
            }

            override fun convert(holder: JssBaseViewHolder, item: Cell) {}
        }
        // Two columns, a 30 px gap and edges included: Cell(2) fills its row and gets no side
        // offsets, and the two single cells after it get mirrored side offsets of 15 and 30.
        val rects = offsets(adapter, 2, GridSpacingItemDecoration(2, 30, true))
        assertEquals(Rect(0, 30, 0, 15), rects[0])
        assertEquals(Rect(15, 15, 30, 15), rects[1])
        assertEquals(Rect(30, 0, 15, 15), rects[2])
    }
}
