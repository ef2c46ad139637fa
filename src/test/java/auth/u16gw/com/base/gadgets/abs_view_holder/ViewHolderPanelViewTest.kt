/*
 * Robolectric tests of a panel that stacks view holders. Pushing one holder over another hides the
 * one below. Going back removes the top holder and shows and refreshes the one beneath, and
 * removing the last holder tells the screen proxy to close. A tab holder instead replaces whatever
 * the panel showed.
 */
package auth.u16gw.com.base.gadgets.abs_view_holder

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import auth.u16gw.com.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ViewHolderPanelViewTest {

    /**
     * Counts onReViews calls so the test can see the holder below being refreshed when it shows
     * again.
     */
    private class Holder(context: Context, parent: ViewGroup) : AbsViewHolder(context, parent) {
        var reViews = 0
        override fun getLayoutId() = R.layout.f_base_loading_layout_empty
        override fun initView() {}
        override fun onReViews() {
            reViews++
        }
    }

    /**
     * Records that the panel asked its whole screen to close.
     */
    private class Screen : ContentViewProxy {
        var closed = false
        override fun removeAllFromParent() {
            closed = true
        }
    }

    /**
     * Lets a second of main-looper time pass so anything the panel queued on the main thread has
     * run before the asserts.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Back as the screens do it: the top holder goes while it was pushed over another. */
    private fun back(panel: ViewHolderPanelView): Boolean {
        val top = panel.lastViewHolderContentView
        // A holder with no previous view is the bottom of the stack, so back is refused and
        // nothing is removed.
        if (top?.mPreView == null) return false
        top.mCurrentProxy?.removeFromParent()
        return true
    }

    @Test
    fun holdersStackAndBackReturnsDownToTheFirst() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val panel = ViewHolderPanelView(activity)
        activity.setContentView(panel)
        val screen = Screen()
        val first = Holder(activity, panel)
        panel.addViewHolder(screen, first)
        val second = Holder(activity, panel)
        // The second holder is pushed over the first's content view, not through the panel, yet
        // still becomes the panel's last view.
        second.addToParent(first.mContentView)
        settle()
        assertSame(second.mContentView, panel.lastViewHolderContentView)
        assertEquals(View.GONE, first.mContentView!!.visibility)
        assertEquals(View.VISIBLE, second.mContentView!!.visibility)

        assertTrue(back(panel))
        settle()
        assertSame(first.mContentView, panel.lastViewHolderContentView)
        assertEquals(1, panel.childCount)
        assertEquals(View.VISIBLE, first.mContentView!!.visibility)
        // Showing the first holder again refreshes it exactly once.
        assertEquals(1, first.reViews)

        assertFalse(back(panel))
        assertEquals(1, panel.childCount)
        // Removing the bottom holder leaves nothing to return to, so the screen itself is asked to
        // close.
        first.removeFromParent()
        assertTrue(screen.closed)
    }

    @Test
    fun aHolderAddedWithNoPreviousViewRemovesItself() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val panel = ViewHolderPanelView(activity)
        val holder = Holder(activity, panel)
        // Added with no previous view, the holder goes away with either remove call, and the panel
        // ends empty both times.
        holder.addToParent(null as ViewHolderContentView?)
        holder.removeFromParent()
        assertEquals(0, panel.childCount)
        holder.addToParent(null as ViewHolderContentView?)
        holder.removeAllFromParent()
        assertEquals(0, panel.childCount)
    }

    @Test
    fun aTableHolderReplacesWhatThePanelShows() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val panel = ViewHolderPanelView(activity)
        val screen = Screen()
        panel.addViewHolder(screen, Holder(activity, panel))
        panel.addViewHolder(screen, Holder(activity, panel))
        val tab = Holder(activity, panel)
        // Two stacked holders followed by a tab holder leave a single child, the tab's view.
        panel.addViewHolderTable(screen, tab)
        assertEquals(1, panel.childCount)
        assertSame(tab.mContentView, panel.lastViewHolderContentView)
    }
}
