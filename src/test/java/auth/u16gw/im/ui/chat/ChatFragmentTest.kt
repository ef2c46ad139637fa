/*
 * Tests the IM chat screen and several of its views under Robolectric. ChatHost is a bare
 * SupportActivity that loads TempUserFragment into one frame. openChat waits for that fragment to
 * learn the agent, taps it and waits for the chat page. Every test first logs a new user in to the
 * backend and to IM. Agent messages are injected with the SDK's serverSendMessage, and rows are
 * read from the ImMultiAdapter. The last tests put single views on their own in a host. Teardown
 * destroys any host before close logs out and stops the backend.
 */
package auth.u16gw.im.ui.chat

import android.app.Activity
import android.graphics.Bitmap
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import auth.u16gw.com.R
import auth.u16gw.im.imLogIn
import auth.u16gw.im.close
import auth.u16gw.logInNewUser
import auth.u16gw.startBackend
import auth.u16gw.im.ui.TempUserFragment
import auth.u16gw.im.ui.chat.panel.ImImageModel
import auth.u16gw.im.ui.chat.panel.ImModel
import auth.u16gw.im.ui.chat.panel.ImMultiAdapter
import auth.u16gw.im.ui.chat.panel.ImTextModel
import auth.u16gw.im.ui.chat.view.ImVideoView
import auth.u16gw.im.views.ImIconText
import auth.u16gw.im.views.ImLoadingIcon
import auth.u16gw.waitFor
import backend.Account
import backend.Backend
import backend.im
import com.blankj.utilcode.util.SizeUtils
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import java.io.File
import java.time.Duration
import me.yokeyword.fragmentation.SupportActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** Hosts the chat's way in, as the user centre does. */
class ChatHost : SupportActivity() {
    /**
     * The theme must be set before super.onCreate to apply to this activity. The frame takes
     * R.id.mList as its id, which loadRootFragment and the back-stack test both use as the
     * container.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.mList })
        loadRootFragment(R.id.mList, TempUserFragment.newInstance())
    }
}

@RunWith(RobolectricTestRunner::class)
class ChatFragmentTest {
    private lateinit var backend: Backend
    private lateinit var me: Account
    /**
     * Null until a test builds a host. It holds the last host built, so that tearDown can destroy
     * it.
     */
    private var host: ActivityController<ChatHost>? = null
    private val agent get() = backend.im.agent

    @Before
    fun setUp() {
        backend = startBackend()
        me = backend.logInNewUser()
        backend.imLogIn()
    }

    @After
    fun tearDown() {
        // Destroying inside try makes sure backend.close still runs if destroy throws.
        try {
            host?.destroy()
        } finally {
            backend.close()
        }
    }

    /** TempUserFragment shows the agent /chatUserInfo gives; a tap opens the chat with it. */
    private fun openChat(): Activity {
        val activity = Robolectric.buildActivity(ChatHost::class.java).also { host = it }.setup().get()
        val user = activity.findViewById<TextView>(R.id.mUserList)
        // The answer comes on OkHttp's thread here: the text first, then the click.
        waitFor { user.hasOnClickListeners() }
        assertTrue(user.text.contains("chatId=${agent.uid}"))
        user.performClick()
        // msgLayout appears only once the chat page is shown, so its visibility is the sign that
        // the tap opened the chat.
        waitFor { activity.findViewById<View>(R.id.msgLayout)?.visibility == View.VISIBLE }
        return activity
    }

    private fun rows(activity: Activity): List<ImModel> =
        (activity.findViewById<RecyclerView>(R.id.mRecyclerView).adapter as ImMultiAdapter).data

    /**
     * Sends a text from the agent, with its nick, to this user through the SDK's server-side send,
     * as a message arriving from outside.
     */
    private fun agentSays(text: String) = V2TIMManager.getInstance().serverSendMessage(
        V2TIMManager.getMessageManager().createTextMessage(text), agent.uid, agent.nick, "", me.uid, null
    )

    /** The agent sends a PNG of the given size; gives its file. */
    private fun agentSendsImage(activity: Activity, width: Int, height: Int): File {
        // The file name includes the size, so images of different sizes never overwrite each other
        // in the cache dir.
        val png = File(activity.cacheDir, "p${width}x$height.png").apply {
            outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        V2TIMManager.getInstance().serverSendMessage(
            V2TIMManager.getMessageManager().createImageMessage(png.path), agent.uid, agent.nick, "", me.uid, null
        )
        return png
    }

    @Test
    fun aSentTextReachesTheAgentAndShowsAsARow() {
        val activity = openChat()
        activity.findViewById<EditText>(R.id.msgEditTextText2).setText("hello")
        activity.findViewById<View>(R.id.send).performClick()
        waitFor { rows(activity).isNotEmpty() }
        // Exactly one row is expected: the sent text as an own text row.
        val row = rows(activity).single() as ImTextModel
        assertEquals("hello", row.text)
        assertEquals(ImModel.ITEM_TYPE_TEXT, row.itemType)
        var sent: V2TIMMessage? = null
        // Looks the sent message up by the row's msgID. The callback arrives later, so the test
        // waits for it before checking that the message went to the agent.
        V2TIMManager.getMessageManager().findMessages(listOf(row.msgID), object : V2TIMValueCallback<List<V2TIMMessage>> {
            override fun onSuccess(t: List<V2TIMMessage>) { sent = t.single() }
            override fun onError(code: Int, desc: String?) {}
        })
        waitFor { sent != null }
        assertEquals(agent.uid, sent!!.userID)
        // The input is empty after sending.
        assertEquals("", activity.findViewById<EditText>(R.id.msgEditTextText2).text.toString())
    }

    @Test
    fun aMessageFromTheAgentArrivesAsARow() {
        val activity = openChat()
        agentSays("hi there")
        waitFor { rows(activity).isNotEmpty() }
        val row = rows(activity).single() as ImTextModel
        assertEquals("hi there", row.text)
        // An incoming text gets the target item type and carries the agent's nick.
        assertEquals(ImModel.ITEM_TYPE_TARGET_TEXT, row.itemType)
        assertEquals(agent.nick, row.nickName)
    }

    @Test
    fun aReceivedImageDownloadsAndItsRowShowsNeitherSpinnerNorError() {
        val activity = openChat()
        val png = agentSendsImage(activity, 30, 20)
        // The row counts as done once its local path is set. Then neither mLoading nor mError may
        // show, and the local file must be as long as the sent PNG.
        waitFor { (rows(activity).singleOrNull() as? ImImageModel)?.imageUrlLocal?.isNotEmpty() == true }
        val row = activity.findViewById<RecyclerView>(R.id.mRecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(View.GONE, row.findViewById<View>(R.id.mLoading).visibility)
        assertEquals(View.GONE, row.findViewById<View>(R.id.mError).visibility)
        assertEquals(png.length(), File((rows(activity).single() as ImImageModel).imageUrlLocal).length())
    }

    @Test
    fun historyLoadsOlderPagesAtTheTop() {
        // The 25 messages are sent before the chat opens, so they can only come in as history.
        repeat(25) { agentSays("m$it") }
        val activity = openChat()
        val list = activity.findViewById<RecyclerView>(R.id.mRecyclerView)
        var last = -1
        // Scrolls to the top again and again, until a pass adds no rows. The list must then hold
        // m0 to m24, oldest first.
        while (rows(activity).size != last) {
            last = rows(activity).size
            list.scrollToPosition(0)
            waitFor { true }
        }
        assertEquals((0 until 25).map { "m$it" }, rows(activity).map { (it as ImTextModel).text })
    }

    @Test
    fun aVideoWithoutDurationIsRefusedWithItsToast() {
        val activity = openChat()
        activity.findViewById<View>(R.id.mVideo).performClick()
        // The video button starts a picker for a result. It is answered with a 64-byte file of
        // zeros, which the test expects to be refused.
        val picker = shadowOf(activity).nextStartedActivityForResult
        val clip = File(activity.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(64)) }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(clip)))
        waitFor { ShadowToast.getLatestToast() != null }
        // The toast has a custom view, so its text is read from R.id.toast_text.
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toast_text)
        assertEquals(activity.getString(R.string.im_video_duration), toast.text.toString())
        assertTrue(rows(activity).isEmpty())
    }

    @Test
    fun messagesStillArriveWhenTheChatIsBackFromTheBackStack() {
        val activity = openChat() as ChatHost
        val fm = activity.supportFragmentManager
        // Covers the chat with a new TempUserFragment on the back stack and then pops it. A
        // message from the agent after the pop must still arrive, as the only row.
        fm.beginTransaction().replace(R.id.mList, TempUserFragment.newInstance()).addToBackStack(null).commit()
        waitFor { activity.findViewById<View>(R.id.msgLayout) == null }
        fm.popBackStack()
        waitFor { activity.findViewById<View>(R.id.msgLayout)?.visibility == View.VISIBLE }
        agentSays("back again")
        waitFor { rows(activity).isNotEmpty() }
        assertEquals("back again", (rows(activity).single() as ImTextModel).text)
    }

    @Test
    fun aNarrowTallImageKeepsItsAspectWithinTheHeightCap() {
        val activity = openChat()
        agentSendsImage(activity, 20, 400)
        waitFor { rows(activity).isNotEmpty() }
        val row = activity.findViewById<RecyclerView>(R.id.mRecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        val frame = row.findViewById<View>(R.id.mContentFrame).layoutParams
        // A 20 by 400 image is limited by its height: the height equals the 120dp cap and the
        // width is scaled by the same factor. For example, a cap of 120 px gives a width of 120 *
        // 20 / 400 = 6.
        val cap = SizeUtils.dp2px(120f)
        assertEquals(cap, frame.height)
        assertEquals(cap * 20 / 400, frame.width)
    }

    /** The view on its own over the chat's host activity. */
    private fun <V : View> shown(make: (Activity) -> V): V {
        // Builds a new host, which still loads TempUserFragment, and adds the view on top in the
        // content frame at 300 by 300 px.
        val activity = Robolectric.buildActivity(ChatHost::class.java).also { host = it }.setup().get()
        return make(activity).also { activity.findViewById<ViewGroup>(android.R.id.content).addView(it, 300, 300) }
    }

    private fun touch(view: View, vararg moves: Pair<Int, Float>) {
        // All events share one down time, so they form a single gesture. Each pair gives the
        // action and a coordinate used for both x and y.
        val down = SystemClock.uptimeMillis()
        for ((action, at) in moves) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at, at, 0))
        }
    }

    @Test
    fun aTapOnTheVideoTogglesItsControlsThatStayWhileItIsNotPlaying() {
        val clip = File(RuntimeEnvironment.getApplication().cacheDir, "v.mp4").apply { writeBytes(ByteArray(64)) }
        val video = shown { ImVideoView(it).apply { setVideoPath(clip.path) } }
        val player = video.findViewById<View>(R.id.playerView)
        val controls = video.findViewById<View>(R.id.custom_ui_layer)
        // After a drag from 10 to 150 and 5 seconds of idling, the controls must still show, since
        // the video is not playing. A plain tap must then hide them within a second.
        touch(player, MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_UP to 150f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(View.VISIBLE, controls.visibility)
        touch(player, MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_UP to 10f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, controls.visibility)
    }

    @Test
    fun aHiddenLoadingIconStopsTicking() {
        // Idles one second while the icon is shown, then hides it. After one more second the main
        // looper must have no task scheduled, which shows that hiding stopped the icon's repeating
        // updates.
        val icon = shown { ImLoadingIcon(it) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        icon.visibility = View.GONE
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }

    @Test
    fun anIconTextKeepsALeftIcon() {
        // drawableLeft is given as an attribute; compoundDrawables[0] is the left slot, and it
        // must survive ImIconText's constructor.
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.drawableLeft, "@android:drawable/ic_delete").build()
        assertNotNull(ImIconText(RuntimeEnvironment.getApplication(), attrs).compoundDrawables[0])
    }
}
