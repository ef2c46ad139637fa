/*
 * Tests the store exchange page, which the centre's third tab opens under the default menu. One
 * test sends two applications through the charge form, choosing the second account type each time.
 * It checks that both land in the page's list, newest first, and in the backend with account type
 * wallet. The other test checks that the form's first picture slot starts an image picker for a
 * result.
 */
package auth.u16gw.com.body.tribute.sub_page.charge

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import auth.u16gw.com.R
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.base.gadgets.bottom_bar.BottomBar
import auth.u16gw.com.body.tribute.GiftBagV2Activity
import auth.u16gw.com.body.tribute.lastToast
import auth.u16gw.com.body.tribute.openCentre
import auth.u16gw.com.body.tribute.startGame
import auth.u16gw.com.body.tribute.sub_page.charge.bean.StoreExchangeOrder
import auth.u16gw.com.body.tribute.waitPage
import auth.u16gw.logInNewUser
import auth.u16gw.startBackend
import auth.u16gw.waitFor
import backend.Backend
import backend.centre
import com.chad.library.adapter.base.BaseQuickAdapter
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StoreExChangeV2FragmentTest {
    /**
     * Started inside each test; tearDown logs the user out and stops it.
     */
    private lateinit var backend: Backend

    @After
    fun tearDown() {
        UserInfo.exitLogin()
        backend.stop()
    }

    @Test
    fun anApplicationSentFromTheFormListsOnTheStorePage() {
        backend = startBackend()
        val game = backend.startGame()
        val me = backend.logInNewUser()
        val centre = game.openCentre { GiftBagV2Activity.entry(it) }
        centre.get().findViewById<BottomBar>(R.id.mBottomBar).getChildAt(2).performClick()
        val store = centre.waitPage<StoreExChangeV2Fragment>().requireView()
        val adapter = store.findViewById<RecyclerView>(R.id.mRecyclerView).adapter as BaseQuickAdapter<*, *>
        // The store list is requested when the page opens. The wait makes sure that request went
        // out before the form is used.
        waitFor { backend.calls.any { it.path == "/storeExchangeList" } }
        assertEquals("申請兌換", store.findViewById<TextView>(R.id.main_apply_order).text.toString())
        // Each pass fills the form with one order number and amount, submits it and returns to the
        // store page.
        for ((order, money) in listOf("A1001" to "30", "A1002" to "12.5")) {
            // Taps on the button within a second are dropped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            store.findViewById<View>(R.id.main_apply_order).performClick()
            val form = centre.waitPage<ChargeFragment>().requireView()
            val types = form.findViewById<RadioGroup>(R.id.accountTypeList)
            // The account types arrive from the backend as radio buttons. The test waits for both
            // before checking the second, which the backend records as wallet.
            waitFor { types.childCount == 2 }
            (types.getChildAt(1) as RadioButton).isChecked = true
            form.findViewById<EditText>(R.id.orderNumTv).setText(order)
            form.findViewById<EditText>(R.id.money).setText(money)
            form.findViewById<View>(R.id.mSendSub).performClick()
            // Submitting closes the form, which leaves the store page on top again and shows
            // send_success.
            centre.waitPage<StoreExChangeV2Fragment>()
            assertEquals(game.get().getString(R.string.send_success), lastToast())
        }
        // Orders are listed newest first, so A1002, sent second, comes before A1001.
        waitFor { adapter.data.size == 2 }
        assertEquals(listOf("A1002", "A1001"), adapter.data.map { (it as StoreExchangeOrder).orderNum })
        // The backend keeps the orders per uid in the order they were sent.
        assertEquals(listOf("wallet", "wallet"), backend.centre.orders.getValue(me.uid).map { it["account_type"] })
    }

    @Test
    fun theFormsPictureSlotPicksAnImage() {
        backend = startBackend()
        val game = backend.startGame()
        backend.logInNewUser()
        val centre = game.openCentre { GiftBagV2Activity.entry(it) }
        centre.get().findViewById<BottomBar>(R.id.mBottomBar).getChildAt(2).performClick()
        centre.waitPage<StoreExChangeV2Fragment>().requireView().findViewById<View>(R.id.main_apply_order).performClick()
        val slots = centre.waitPage<ChargeFragment>().requireView().findViewById<RecyclerView>(R.id.mImageLs)
        // Slots are added asynchronously, so the first one is tapped only once it is laid out.
        waitFor { slots.childCount > 0 }
        slots.getChildAt(0).performClick()
        assertEquals("image/*", shadowOf(centre.get()).nextStartedActivityForResult.intent.type)
    }
}
