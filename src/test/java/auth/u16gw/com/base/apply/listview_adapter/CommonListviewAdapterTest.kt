/*
 * Checks a ListView adapter that inflates one layout per row and hands each row's holder and
 * position to convert. It also checks that a passed-in row view is reused and rebound, and that
 * replace swaps the whole list.
 */
package auth.u16gw.com.base.apply.listview_adapter

import android.widget.ListView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import auth.u16gw.com.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommonListviewAdapterTest {

    @Test
    fun rowsAreBoundThroughTheirHolderAndReused() {
        val context = RuntimeEnvironment.getApplication()
        val list = ListView(context)
        val adapter = object : CommonListviewAdapter<String>(context, R.layout.f_base_sw_toast_layout, mutableListOf("a", "b")) {
            override fun convert(helper: ListviewViewHolder, item: String, position: Int) {
                helper.setText(R.id.toast_text, "$position:$item")
            }
        }
        val row = adapter.getView(0, null, list)
        assertEquals("0:a", row.findViewById<TextView>(R.id.toast_text).text.toString())

        val reused = adapter.getView(1, row, list)
        // Passing the old row as convertView must give back the same View, rebound to the new
        // position.
        assertSame(row, reused)
        assertEquals("1:b", reused.findViewById<TextView>(R.id.toast_text).text.toString())

        // After replace the count is 1 and position 0 binds "c", so the old items are dropped, not
        // appended to.
        adapter.replace(listOf("c"))
        assertEquals(1, adapter.count)
        assertEquals("0:c", adapter.getView(0, row, list).findViewById<TextView>(R.id.toast_text).text.toString())
    }
}
