/*
 * Checks the gift bag page against the backend's data. With the user's VIP level set to 3 and
 * points to 120, the page must list the two packages in order and show both numbers in its header.
 * Tapping get on the second package makes the backend issue a code for it. The page then copies
 * that code to the clipboard and names it in a toast.
 */
package auth.u16gw.com.body.tribute.sub_page.bag

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import auth.u16gw.com.R
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.body.tribute.GiftBagV2Activity
import auth.u16gw.com.body.tribute.lastToast
import auth.u16gw.com.body.tribute.openCentre
import auth.u16gw.com.body.tribute.startGame
import auth.u16gw.com.body.tribute.sub_page.bag.bean.GiftBagEntity
import auth.u16gw.com.body.tribute.waitPage
import auth.u16gw.logInNewUser
import auth.u16gw.startBackend
import auth.u16gw.waitFor
import backend.Backend
import backend.centre
import com.blankj.utilcode.util.ClipboardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GiftBagFragmentTest {
    /**
     * Assigned inside the test rather than in a setUp, so tearDown stops whichever backend the
     * test started.
     */
    private lateinit var backend: Backend

    @After
    fun tearDown() {
        UserInfo.exitLogin()
        backend.stop()
    }

    @Test
    fun theGiftsListUnderTheUsersLevelAndGetCopiesTheCode() {
        backend = startBackend()
        val game = backend.startGame()
        val me = backend.logInNewUser()
        // Set before the centre opens, so the page's first load already sees these values.
        backend.centre.vip[me.uid] = 3
        backend.centre.points[me.uid] = 120
        val centre = game.openCentre { GiftBagV2Activity.entry(it) }
        val view = centre.waitPage<GiftBagFragment>().requireView()
        val list = view.findViewById<RecyclerView>(R.id.mRecyclerView)
        // The list uses a BaseQuickAdapter. Its data holds only the items, while its positions
        // also count header views.
        val adapter = list.adapter as BaseQuickAdapter<*, *>
        waitFor { adapter.data.isNotEmpty() }
        assertEquals(listOf("新手禮包", "每日禮包"), adapter.data.map { (it as GiftBagEntity.GiftBagPackage).name })
        assertEquals(game.get().getString(R.string.gift_bag_vip, 3), view.findViewById<TextView>(R.id.mLeveText).text.toString())
        assertEquals(game.get().getString(R.string.gift_bag_yz, 120), view.findViewById<TextView>(R.id.mInfoWage).text.toString())
        // Item positions are offset by headerLayoutCount, so +1 is the second package, g2. The
        // wait holds until that row has been laid out.
        waitFor { list.findViewHolderForAdapterPosition(adapter.headerLayoutCount + 1) != null }
        list.findViewHolderForAdapterPosition(adapter.headerLayoutCount + 1)!!.itemView.findViewById<TextView>(R.id.sw_gb_item_get).performClick()
        // The code is keyed by uid and package id, and the toast follows it, so both are awaited
        // before comparing.
        waitFor { backend.centre.giftCodes["${me.uid}:g2"] != null && lastToast() != null }
        val code = backend.centre.giftCodes.getValue("${me.uid}:g2")
        assertEquals(code, ClipboardUtils.getText().toString())
        assertEquals(game.get().getString(R.string.gift_bag_code_copied, code), lastToast())
    }
}
