/*
 * Drives the game's service centre page end to end under Robolectric against an in-process
 * backend. Each test starts the backend, launches the game activity and logs a fresh user in, then
 * opens the centre through the SDK's entryServerCenter and waits until ServiceV2Fragment is the
 * top page. Helpers read the backing list of a RecyclerView's BaseQuickAdapter, answer the photo
 * picker for an image slot, write small PNGs into the game's cache dir and open the issue form.
 * Tests check the UI against what the backend recorded in its faq, tickets and uploads: the FAQ
 * list, the logged-out layout, sending issues with and without pictures, the history and the
 * online chat entry.
 */
package auth.u16gw.com.body.tribute.sub_page.service

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import auth.u16gw.com.R
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.com.body.tribute.GiftBagV2Activity
import auth.u16gw.com.body.tribute.lastToast
import auth.u16gw.com.body.tribute.openCentre
import auth.u16gw.com.body.tribute.startGame
import auth.u16gw.com.body.tribute.sub_page.service.sub_page.my_issue_history.MyHistoryFragment
import auth.u16gw.com.body.tribute.sub_page.service.sub_page.my_issue_history.MyIssueSendFragment
import auth.u16gw.com.body.tribute.sub_page.service.sub_page.on_line.OnLineFragment
import auth.u16gw.com.body.tribute.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import auth.u16gw.com.body.tribute.topPage
import auth.u16gw.com.body.tribute.waitPage
import auth.u16gw.im.ui.TempUserFragment
import auth.u16gw.im.ui.chat.ChatFragment
import auth.u16gw.logInNewUser
import auth.u16gw.startBackend
import auth.u16gw.waitFor
import backend.Account
import backend.Backend
import backend.Call
import backend.centre
import backend.im
import com.chad.library.adapter.base.BaseQuickAdapter
import host.GameActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ServiceV2FragmentTest {
    private lateinit var backend: Backend
    private lateinit var game: ActivityController<GameActivity>
    private lateinit var me: Account

    /**
     * startGame and logInNewUser are both extensions on the running backend, so the backend has to
     * start first.
     */
    @Before
    fun setUp() {
        backend = startBackend()
        game = backend.startGame()
        me = backend.logInNewUser()
    }

    /**
     * Clears the saved login so the next test's setUp begins with a logged-out SDK, then stops the
     * backend.
     */
    @After
    fun tearDown() {
        UserInfo.exitLogin()
        backend.stop()
    }

    /**
     * openCentre hands over the activity that entryServerCenter needs. The centre is returned only
     * once ServiceV2Fragment is the page shown, so callers can read topPage at once.
     */
    private fun openService(): ActivityController<GiftBagV2Activity> =
        game.openCentre { U16gwSDK.userEvent().entryServerCenter(it) }.also { it.waitPage<ServiceV2Fragment>() }

    /**
     * Each call reads the adapter again, so a waitFor loop sees items that arrive later. The cast
     * fails if the list uses any adapter other than a BaseQuickAdapter.
     */
    private fun data(view: View, list: Int): List<Any?> =
        (view.findViewById<RecyclerView>(list).adapter as BaseQuickAdapter<*, *>).data

    /** Picks this image file in the slot at the position, as the photo picker answers. */
    private fun pick(centre: GiftBagV2Activity, slots: RecyclerView, position: Int, image: File) {
        // findViewHolderForAdapterPosition gives null until the slot has been laid out, so the
        // click waits for the slot to exist.
        waitFor { slots.findViewHolderForAdapterPosition(position) != null }
        slots.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Robolectric records the picker started by the click instead of running it. The test
        // answers it with RESULT_OK and the file's Uri, as a picker would.
        val picker = shadowOf(centre).nextStartedActivityForResult
        shadowOf(centre).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        // A slot counts as filled once the adapter holds a non-null item at its position, so the
        // next pick starts only after this one has been taken in.
        waitFor { (slots.adapter as BaseQuickAdapter<*, *>).data[position] != null }
    }

    /**
     * Writes a PNG that is width by 20 pixels. Different widths give different bytes, so each
     * upload can be matched to its own file.
     */
    private fun png(name: String, width: Int): File = File(game.get().cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Taps mHandOver on the centre's top page and returns the view of MyIssueSendFragment once
     * that page is shown.
     */
    private fun openIssueForm(centre: ActivityController<GiftBagV2Activity>): View {
        centre.get().topPage()!!.requireView().findViewById<View>(R.id.mHandOver).performClick()
        return centre.waitPage<MyIssueSendFragment>().requireView()
    }

    @Test
    fun theServiceCentreListsTheQuestionsAndLoggedOutShowsOnlyTheOnlineService() {
        val centre = openService()
        val page = centre.get().topPage()!!.requireView()
        // The FAQ arrives asynchronously. The test expects two entries and compares their titles,
        // in order, with the backend's faq list.
        waitFor { data(page, R.id.mRecyclerView).size == 2 }
        assertEquals(backend.centre.faq.map { it["title"] }, data(page, R.id.mRecyclerView).map { (it as ServiceIssueBean).title })
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.mHandOver).visibility)
        // The login is cleared and a second centre is opened, so that the logged-out layout can be
        // checked.
        UserInfo.exitLogin()
        val out = openService().get()
        val outPage = out.topPage()!!.requireView()
        // When logged out, the bottom bar is gone and only mOnline is visible of the three
        // entries.
        assertEquals(View.GONE, out.findViewById<View>(R.id.mBottomBarFrame).visibility)
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE),
            listOf(R.id.mHandOver, R.id.mService, R.id.mOnline).map { outPage.findViewById<View>(it).visibility })
    }

    @Test
    fun anIssueWithThreePicturesIsUploadedSentAndItsThreadOpens() {
        val centre = openService()
        val form = openIssueForm(centre)
        // The text contains a line break. The first chat row below is expected to hold the same
        // text with the break removed.
        form.findViewById<EditText>(R.id.mInputEd).setText("儲值未到賬\n訂單 A1")
        val slots = form.findViewById<RecyclerView>(R.id.mImageLs)
        // Widths 10, 20 and 30 give three different files, p1.png to p3.png.
        val images = (1..3).map { png("p$it.png", 10 * it) }
        // Fills slots 0, 1 and 2 in turn. Each pick waits for its slot before the next one starts.
        images.forEachIndexed { i, image -> pick(centre.get(), slots, i, image) }
        form.findViewById<View>(R.id.history_hand_over).performClick()
        val thread = centre.waitPage<OnLineFragment>().requireView()
        assertEquals(centre.get().getString(R.string.send_success), lastToast())
        // Four rows are expected: the text as itemType 1, then one itemType 2 row for each
        // picture.
        waitFor { data(thread, R.id.mChatMsgList).size == 4 }
        val msgs = data(thread, R.id.mChatMsgList).map { it as OnLineMsgBean }
        assertEquals(listOf(1, 2, 2, 2), msgs.map { it.itemType })
        assertEquals("儲值未到賬訂單 A1", msgs[0].content)
        val ticket = backend.centre.tickets.single { it.uid == me.uid }
        // The media of the three image rows must match the ticket's stored media in order. The
        // text message is skipped on both sides.
        assertEquals(msgs.drop(1).map { it.media }, ticket.msgs.drop(1).map { it["media"] })
        // Each upload is looked up by the last path segment of its row's media URL, and must hold
        // exactly the bytes of the file picked into that slot.
        images.forEachIndexed { i, image ->
            assertArrayEquals(image.readBytes(), backend.centre.uploads.getValue(msgs[i + 1].media!!.substringAfterLast("/")))
        }
    }

    @Test
    fun anEmptyIssueIsRefusedAndTheFormStays() {
        val centre = openService()
        val form = openIssueForm(centre)
        // Sending with no text must show the prompt toast, keep mUpLoad hidden, stay on the form
        // and create no ticket for this user.
        form.findViewById<View>(R.id.history_hand_over).performClick()
        waitFor { lastToast() == "請描述您遇到的問題" }
        assertEquals(View.GONE, form.findViewById<View>(R.id.mUpLoad).visibility)
        assertTrue(centre.get().topPage() is MyIssueSendFragment)
        assertTrue(backend.centre.tickets.none { it.uid == me.uid })
    }

    @Test
    fun aFailedUploadSendsTheIssueWithoutItsPictures() {
        val centre = openService()
        val form = openIssueForm(centre)
        form.findViewById<EditText>(R.id.mInputEd).setText("截圖傳不上")
        // A zero-byte file goes into slot 0. The test expects its upload to fail, yet the issue is
        // still sent: only the text row shows, and uploads stays empty.
        pick(centre.get(), form.findViewById(R.id.mImageLs), 0, File(game.get().cacheDir, "empty.png").apply { writeBytes(ByteArray(0)) })
        form.findViewById<View>(R.id.history_hand_over).performClick()
        val thread = centre.waitPage<OnLineFragment>().requireView()
        waitFor { data(thread, R.id.mChatMsgList).isNotEmpty() }
        assertEquals(listOf(1), data(thread, R.id.mChatMsgList).map { (it as OnLineMsgBean).itemType })
        assertTrue(backend.centre.uploads.isEmpty())
    }

    @Test
    fun theHistoryListsTheUsersIssuesAndOpensOnesThread() {
        // Two tickets are added by calling the backend's route handler directly with the user's
        // uid and token. The first one then gets a reply, so the two tickets differ in status.
        val add = backend.routes.getValue("/serviceWorkOrderAdd")
        listOf("無法登錄", "禮包碼無效").forEach { add(Call("/serviceWorkOrderAdd", mapOf("uid" to me.uid, "token" to me.token, "content" to it))) }
        backend.centre.reply(backend.centre.tickets.first { it.content == "無法登錄" }, "請重試")
        val centre = openService()
        centre.get().topPage()!!.requireView().findViewById<View>(R.id.mService).performClick()
        val history = centre.waitPage<MyHistoryFragment>().requireView()
        waitFor { data(history, R.id.mRecyclerView).size == 2 }
        // The history is expected newest first, each ticket paired with its status text.
        assertEquals(listOf("禮包碼無效" to "待處理", "無法登錄" to "已回覆"), data(history, R.id.mRecyclerView).map {
            (it as auth.u16gw.com.body.tribute.sub_page.service.sub_page.my_issue_history.WorkOrderBean).content to it.status
        })
        val list = history.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Position 1 is the older ticket, the one that has the reply. Its thread must show the
        // question and then the reply.
        waitFor { list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val thread = centre.waitPage<OnLineFragment>().requireView()
        waitFor { data(thread, R.id.mChatMsgList).size == 2 }
        assertEquals(listOf("無法登錄", "請重試"), data(thread, R.id.mChatMsgList).map { (it as OnLineMsgBean).content })
    }

    @Test
    fun theOnlineServiceOpensTheChatWithTheAgentChatUserInfoGives() {
        // mOnline opens OnLineFragment, and its mChat opens TempUserFragment. mUserList gets its
        // click listener only after the agent's info arrives, and its text must name the backend's
        // IM agent. A tap must open ChatFragment with msgLayout visible.
        val centre = openService()
        centre.get().topPage()!!.requireView().findViewById<View>(R.id.mOnline).performClick()
        centre.waitPage<OnLineFragment>().requireView().findViewById<View>(R.id.mChat).performClick()
        val user = centre.waitPage<TempUserFragment>().requireView().findViewById<TextView>(R.id.mUserList)
        waitFor { user.hasOnClickListeners() }
        assertTrue(user.text.contains("chatId=${backend.im.agent.uid}"))
        user.performClick()
        val chat = centre.waitPage<ChatFragment>().requireView()
        waitFor { chat.findViewById<View>(R.id.msgLayout)?.visibility == View.VISIBLE }
    }
}
