/*
 * Runs the voice room jobs end to end under Robolectric. The game activity starts against the
 * in-process backend; a player with a numeric uid logs in to the SDK and to IM; and
 * NtModule.callSpecailFunc opens GiftBagV2Activity on its voice tab. Tests tap a channel and a
 * room and bind VoiceRoomForegroundService by hand. Every intent started for the service is passed
 * to onStartCommand. The backend's voice model is changed as other users would change it, and the
 * page, popups, notifications and the service's RTC and API events are checked against it.
 * VoiceRoomHelper is a singleton, reset in setUp.
 */
package auth.u16gw.vioce.room

import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import auth.u16gw.com.R
import auth.u16gw.com.base.bean.LogInUser
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.body.tribute.GiftBagV2Activity
import auth.u16gw.com.body.tribute.startGame
import auth.u16gw.im.close
import auth.u16gw.im.imLogIn
import auth.u16gw.startBackend
import auth.u16gw.vioce.room.agora_sdk.VoiceRoomHelper
import auth.u16gw.vioce.room.rooms.VoiceRoomFragment
import auth.u16gw.vioce.room.rooms.panels.MicEntity
import auth.u16gw.vioce.room.rooms.pop.UserInfoOwPop
import auth.u16gw.vioce.room.rooms.pop.VolumePopup
import auth.u16gw.vioce.room.service.NotificationClickActivity
import auth.u16gw.vioce.room.service.VoiceRoomForegroundService
import auth.u16gw.waitFor
import backend.Account
import backend.ApiError
import backend.Backend
import backend.Call
import backend.VoiceRoom
import backend.voice
import com.blankj.utilcode.util.DeviceUtils
import com.google.gson.Gson
import com.solsavio.NtModule
import io.agora.rtc2.Constants
import io.agora.rtc2.RtcEngine
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The voice jobs as the game starts them: the bridge opens the centre's voice tab (page 99). */
@RunWith(RobolectricTestRunner::class)
class VoiceRoomJobsTest {
    private lateinit var backend: Backend
    private lateinit var me: Account
    private lateinit var game: Activity
    /**
     * Created by the first serviceUp and kept for the rest of the test. Null means no room was
     * ever tapped, and then deliver and tearDown do nothing with it.
     */
    private var service: VoiceRoomForegroundService? = null
    /**
     * The controller of the last centre opened by openVoice. The lifecycle and recreate tests
     * drive it directly.
     */
    private var opened: ActivityController<GiftBagV2Activity>? = null
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())
    /**
     * Read again on every access, so each check sees the notifications posted or cancelled since
     * the last one.
     */
    private val notices get() =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun setUp() {
        backend = startBackend()
        // A menu holding only id 99 gives the centre the voice tab that the bridge asks for.
        backend.config["menu"] = listOf(mapOf("id" to 99))
        // Resets the singleton before each test: permissions are marked not allowed and there is
        // no last channel position, so nothing from an earlier test carries over.
        VoiceRoomHelper.getInstance().apply { setPermissionsAllowed(false); onLastChanelPos(null) }
        game = backend.startGame().get()
        me = account("player")
        // Logs the player in through the backend's /login with this device's id. The answer is
        // stored as the SDK's LogInUser through a Gson round trip, which maps the backend's object
        // to that type by field name.
        val user = backend.logIn(Call("/login", mapOf("idfa" to DeviceUtils.getUniqueDeviceId())), me)
        UserInfo.saveLogInUser(Gson().fromJson(Gson().toJson(user), LogInUser::class.java))
        backend.imLogIn()
    }

    @After
    fun tearDown() {
        // Leaves the room and waits for the quit's answer, so that nothing reaches the next test
        service?.let { it.exitRoom(); waitFor { it.mApiServiceEvent.currentRoomId.isEmpty() } }
        backend.close()
        // Idles the main looper so that tasks posted during logout run here and not during the
        // next test.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A user with a numeric uid (room users and the RTC uid are numbers), new in this JVM. */
    private fun account(nick: String, uid: String = (100_000_000 + System.nanoTime() / 1000 % 900_000_000).toString()) =
        Account(uid, nick, "pw").apply { token = "s-$uid" }.also { backend.accounts.add(it) }

    /**
     * Calls the bridge as the game does. The centre it would start is taken from the game's next
     * started activity and set up, and its controller is kept in opened.
     */
    private fun openVoice(): GiftBagV2Activity {
        NtModule.callSpecailFunc("OpenChatSDK")
        return Robolectric.buildActivity(GiftBagV2Activity::class.java, shadowOf(game).nextStartedActivity).setup().also { opened = it }.get()
    }

    /** The service the room page starts and binds, as the system runs it. */
    private fun serviceUp() = service ?: Robolectric.buildService(VoiceRoomForegroundService::class.java).create().get().also {
        service = it
        // Registers this instance's binder for bindService on its component, so the room page's
        // bind reaches this service and not a new one.
        app.setComponentNameAndServiceForBindService(ComponentName(RuntimeEnvironment.getApplication(), it.javaClass), it.onBind(null))
    }

    /** Hands the intents sent to the service (start, notification actions) on to it. */
    private fun deliver() {
        // With no service yet, start intents stay queued in the application shadow and are passed
        // on after a later serviceUp.
        val s = service ?: return
        // Passes each queued start intent to onStartCommand until the queue is empty. startId is
        // always 1.
        while (true) s.onStartCommand(app.nextStartedService ?: break, 0, 1)
    }

    /**
     * A wait that delivers service intents before each check, for states that only change once the
     * service has acted.
     */
    private fun idle(until: () -> Boolean) = waitFor { deliver(); until() }

    /** Taps a channel and one of its rooms, grants what is asked; gives what was asked. */
    private fun tapRoom(centre: GiftBagV2Activity, channel: Int, room: Int): List<String>? {
        val channels = centre.findViewById<ListView>(R.id.mChanelList)
        // Waits until the channel list holds the index before clicking it. The same is done for
        // the room list below.
        waitFor { (channels.adapter?.count ?: 0) > channel }
        channels.performItemClick(null, channel, 0)
        val rooms = centre.findViewById<ListView>(R.id.mRoomInfoList)
        waitFor { (rooms.adapter?.count ?: 0) > room }
        // The service is made bindable before the room click, because entering a room binds it.
        serviceUp()
        rooms.performItemClick(rooms.getChildAt(room) ?: View(centre), room, 0)
        // If the centre asked for permissions, all of them are granted. The answer carries zeros,
        // which equal PERMISSION_GRANTED, and the requested names are returned. A null result
        // means nothing was asked.
        return shadowOf(centre).lastRequestedPermission?.let { asked ->
            app.grantPermissions(*asked.requestedPermissions)
            centre.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
            asked.requestedPermissions.toList()
        }
    }

    /**
     * After the tap, waits until the RTC event reports being in the channel. The room page must
     * exist by then.
     */
    private fun enter(centre: GiftBagV2Activity, channel: Int, room: Int): View {
        tapRoom(centre, channel, room)
        idle { service?.mRTCServiceEvent?.isInChannel() == true }
        return roomPage(centre)!!
    }

    private fun roomPage(centre: Activity): View? {
        // Searches the fragments depth first, going into each fragment's child manager, and stops
        // at the first VoiceRoomFragment.
        fun find(fm: FragmentManager): Fragment? =
            fm.fragments.firstNotNullOfOrNull { it as? VoiceRoomFragment ?: find(it.childFragmentManager) }
        return find((centre as GiftBagV2Activity).supportFragmentManager)?.view
    }

    /** The popup of that class shown over the activity. */
    private fun <T : View> View.find(cls: Class<T>): T? = if (cls.isInstance(this)) cls.cast(this)
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(cls) } }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The texts of the toasts shown so far. */
    private fun toasts() = app.shownToasts.map { it.view?.findViewById<TextView>(R.id.toast_text)?.text?.toString() }

    /** Taps are debounced for a second. */
    private fun tap(v: View) {
        // Moves the main looper's clock on by one second first, so that the debounce set by the
        // previous tap never drops this click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        v.performClick()
    }

    /**
     * Adds a channel owned by the player and returns the id of its first room: vr, then the
     * channel id, then 01. For example, channel id 3 gives vr301.
     */
    private fun myRoom(): String = backend.voice.addChannel("我的頻道", me.uid, "", "我的房").let { "vr${it.id}01" }

    @Test
    fun theVoiceTabListsChannelsWithSearchAndAChannelsRoomsAndOnlineUsers() {
        // A host with uid 1 joins vr102 before the centre opens, so that the channel's online list
        // has exactly one user.
        backend.voice.asUser(account("host", "1"), "/roomAction", "operate" to "join", "room_id" to "vr102")
        val centre = openVoice()
        val channels = centre.findViewById<ListView>(R.id.mChanelList)
        // Two channels are listed. Searching 私密 leaves one, and clearing the search brings back
        // both.
        waitFor { channels.adapter?.count == 2 }
        centre.findViewById<EditText>(R.id.mSearch).setText("私密")
        waitFor { channels.adapter.count == 1 }
        centre.findViewById<EditText>(R.id.mSearch).setText("")
        waitFor { channels.adapter.count == 2 }

        channels.performItemClick(null, 0, 0)
        val rooms = centre.findViewById<ListView>(R.id.mRoomInfoList)
        waitFor { rooms.adapter?.count == 2 }
        assertEquals("二號房", (rooms.adapter.getItem(1) as RoomInfo).roomName)
        // Checking mOnline in the radio group shows the online users list in place of the rooms.
        centre.findViewById<RadioGroup>(R.id.mCheckGroup).check(R.id.mOnline)
        val online = centre.findViewById<ListView>(R.id.mOnLinelList)
        waitFor { online.adapter.count == 1 }
        assertEquals("host", (online.adapter.getItem(0) as OnLineItem).nickname)
    }

    @Test
    fun aPasswordChannelRefusesAWrongPasswordAndOpensOnTheRightOne() {
        val centre = openVoice()
        val channels = centre.findViewById<ListView>(R.id.mChanelList)
        waitFor { channels.adapter?.count == 2 }
        // Channel 1 asks for a password. A wrong one gives a toast and no room list; the right one
        // lists its single room, vr201.
        channels.performItemClick(null, 1, 0)
        val pwd = centre.findViewById<EditText>(R.id.mPwd)
        pwd.setText("1234")
        tap(centre.findViewById(R.id.mPwdSub))
        waitFor { "密碼錯誤" in toasts() }
        assertNull(centre.findViewById<ListView>(R.id.mRoomInfoList))

        pwd.setText("8888")
        tap(centre.findViewById(R.id.mPwdSub))
        waitFor { centre.findViewById<ListView>(R.id.mRoomInfoList)?.adapter?.count == 1 }
        assertEquals("vr201", (centre.findViewById<ListView>(R.id.mRoomInfoList).adapter.getItem(0) as RoomInfo).roomId)
    }

    @Test
    fun enteringARoomJoinsItShowsItsListsAndHistoryAndTheExitButtonLeavesIt() {
        val host = account("host", "1")
        backend.voice.asUser(host, "/roomAction", "operate" to "join", "room_id" to "vr101")
        backend.voice.asUser(host, "/sendChat", "content" to "歡迎", "room_id" to "vr101")
        val centre = openVoice()
        // Tapping the room must ask for RECORD_AUDIO, among whatever else it asks for.
        assertTrue(RECORD_AUDIO in tapRoom(centre, 0, 0)!!)
        idle { service?.mRTCServiceEvent?.isInChannel() == true }
        val room = backend.voice.rooms.getValue("vr101")
        // Joining puts the player into the backend room beside the host.
        assertEquals(setOf("1", me.uid), room.members.keys)
        val page = roomPage(centre)!!
        val chat = page.findViewById<RecyclerView>(R.id.mChatMsgList)
        // Waits for the room name and for the host's line sent before entry, which is loaded as
        // history.
        waitFor { page.text(R.id.mRoomName) == "一號房" && chat.adapter?.itemCount == 1 }
        assertEquals("歡迎來到一號房", page.text(R.id.mDes))
        page.findViewById<RadioGroup>(R.id.mTable).check(R.id.mOnLineListRb)
        waitFor { page.findViewById<ListView>(R.id.mOnLineList)?.adapter?.count == 2 }
        // While in the room, the service shows one notification. Its title is the channel's name
        // and its last action is the hang-up.
        val notice = notices.single()
        assertEquals("閒聊大廳", notice.extras.getString("android.title"))
        assertEquals("掛斷", notice.actions.last().title)

        // my line goes to the room and comes back over IM
        page.findViewById<EditText>(R.id.mChat).setText("我來了")
        tap(page.findViewById(R.id.mSendSub))
        idle { chat.adapter?.itemCount == 2 }
        assertEquals("我來了", room.chats.last()["content"])

        // The exit button must take the player out of the server room and the RTC channel, clear
        // the notification, finish the centre and start an activity carrying Room_Voice 99.
        tap(page.findViewById(R.id.mExite))
        idle { "1" == room.members.keys.singleOrNull() }
        assertFalse(service!!.mRTCServiceEvent.isInChannel())
        assertTrue(notices.isEmpty() && centre.isFinishing)
        assertEquals(99, shadowOf(centre).nextStartedActivity.getIntExtra("Room_Voice", 0))
    }

    @Test
    fun aMemberAsksForTheMicGoesInTheQueueAndLeavesIt() {
        // Index 1 of channel 0 is vr102. mine is the backend's live member record, so its
        // micStatus can be read after each tap.
        val page = enter(openVoice(), 0, 1)
        val mine = backend.voice.rooms.getValue("vr102").members.getValue(me.uid)
        tap(page.findViewById(R.id.mHoldingStatus))
        // Asking for the mic puts the player in the queue: the button text changes, the queue tab
        // counts one and micStatus is 2. Asking again cancels and sets micStatus back to 0.
        idle { page.text(R.id.mHoldingStatus) == "取消申請" && page.text(R.id.mHodlingListRb) == "麥序(1)" }
        assertEquals(2, mine.micStatus)
        page.findViewById<RadioGroup>(R.id.mTable).check(R.id.mHodlingListRb)
        idle { page.findViewById<ListView>(R.id.mHodlingListView)?.adapter?.count == 1 }
        tap(page.findViewById(R.id.mHoldingStatus))
        idle { page.text(R.id.mHoldingStatus) == "上麥" }
        assertEquals(0, mine.micStatus)
    }

    @Test
    fun aFailedMicCommitRollsTheAudioRoleBack() {
        // A new channel owned by the player, with one room that has micCount 0. It is reached as
        // channel index 2.
        val channel = backend.voice.addChannel("我的頻道", me.uid)
        backend.voice.rooms["vr${channel.id}01"] = VoiceRoom("vr${channel.id}01", channel, "無麥位", 2, micCount = 0)
        val page = enter(openVoice(), 2, 0)
        // The mic request is refused as full. The RTC role must fall back to audience, the server
        // status must stay 0 and the button must keep its first text.
        tap(page.findViewById(R.id.mHoldingStatus))
        waitFor { "麥位已滿" in toasts() }
        idle { service!!.mRTCServiceEvent.getCurrentRole() == Constants.CLIENT_ROLE_AUDIENCE }
        assertEquals(0, backend.voice.rooms.getValue("vr${channel.id}01").members.getValue(me.uid).micStatus)
        assertEquals("上麥", page.text(R.id.mHoldingStatus))
    }

    @Test
    fun roomCommandsOverImUpdateTheRoomAndAKickLeavesIt() {
        val host = account("host", "1")
        backend.voice.asUser(host, "/roomAction", "operate" to "join", "room_id" to "vr101")
        val centre = openVoice()
        val page = enter(centre, 0, 0)
        val chat = page.findViewById<RecyclerView>(R.id.mChatMsgList)
        val room = backend.voice.rooms.getValue("vr101")
        // The host makes the player an admin through the backend. The change reaches the page over
        // IM; it shows as isAdmin on the room detail and as a toast.
        backend.voice.asUser(host, "/adminAction", "operate" to "set_admin", "room_id" to "vr101", "target_uid" to me.uid)
        idle { service!!.mApiServiceEvent.roomDetail?.isAdmin() == true }
        assertTrue("player 成為管理員" in toasts())

        // The chat_id in the send answer is used to retract that same line, after which the chat
        // list must be empty.
        val line = backend.voice.asUser(host, "/sendChat", "content" to "收回我", "room_id" to "vr101") as Map<*, *>
        waitFor { chat.adapter?.itemCount == 1 }
        backend.voice.asUser(host, "/adminAction", "operate" to "retract", "room_id" to "vr101", "target_uid" to "1",
            "chat_id" to line["chat_id"].toString())
        waitFor { chat.adapter?.itemCount == 0 }

        // the lists follow a member who comes in, and one the server finds silent
        page.findViewById<RadioGroup>(R.id.mTable).check(R.id.mOnLineListRb)
        val peer = account("peer")
        backend.voice.asUser(peer, "/roomAction", "operate" to "join", "room_id" to "vr101")
        idle { page.findViewById<ListView>(R.id.mOnLineList)?.adapter?.count == 3 }
        // Setting lastBeat to 0 makes the backend treat the peer as silent, and the online list
        // must fall back to two.
        room.members.getValue(peer.uid).lastBeat = 0
        idle { page.findViewById<ListView>(R.id.mOnLineList).adapter.count == 2 }

        // A kick must take the player out of the channel, finish the centre and clear the helper's
        // room id.
        backend.voice.asUser(host, "/adminAction", "operate" to "kick", "room_id" to "vr101", "target_uid" to me.uid)
        idle { !service!!.mRTCServiceEvent.isInChannel() && centre.isFinishing }
        assertEquals("", VoiceRoomHelper.getInstance().aboutRoomId())
    }

    @Test
    fun theOwnerOutsideTheRoomIsAlertedToMicApplicationsAndTheNotificationLeadsBackAndHangsUp() {
        val room = myRoom()
        val centre = openVoice()
        enter(centre, 2, 0)
        // Backing out finishes the centre, but the service stays in the channel.
        centre.onBackPressed()
        assertTrue(centre.isFinishing && service!!.mRTCServiceEvent.isInChannel())

        val peer = account("peer")
        backend.voice.asUser(peer, "/roomAction", "operate" to "join", "room_id" to room)
        // A peer joins and asks for the mic. With no room page showing, the owner must get an
        // alert notification.
        backend.voice.asUser(peer, "/micAction", "operate" to "up", "room_id" to room, "is_success" to "1")
        idle { notices.any { it.extras.getString("android.title") == "上麥申請" } }

        val alert = notices.first { it.extras.getString("android.title") == "上麥申請" }
        // Opens the alert's content intent. Its activity starts the centre again, and the new
        // centre's room page must show a queue of one.
        val click = Robolectric.buildActivity(NotificationClickActivity::class.java, shadowOf(alert.contentIntent).savedIntent).setup().get()
        val again = Robolectric.buildActivity(GiftBagV2Activity::class.java, shadowOf(click).nextStartedActivity).setup().get()
        idle { roomPage(again)?.findViewById<TextView>(R.id.mHodlingListRb)?.text == "麥序(1)" }

        // The hang-up action on the channel's notification is given straight to the service. It
        // must remove the player from the room and finish the reopened centre.
        val hangUp = notices.first { it.extras.getString("android.title") == "我的頻道" }.actions.last()
        service!!.onStartCommand(shadowOf(hangUp.actionIntent).savedIntent, 0, 1)
        idle { me.uid !in backend.voice.rooms.getValue(room).members && again.isFinishing }
        assertFalse(service!!.mRTCServiceEvent.isInChannel())
    }

    @Test
    fun theUserCardOffersTheOwnersActionsAndRunsThem() {
        val room = myRoom()
        val peer = account("peer")
        val page = enter(openVoice(), 2, 0)
        backend.voice.asUser(peer, "/roomAction", "operate" to "join", "room_id" to room)
        page.findViewById<RadioGroup>(R.id.mTable).check(R.id.mOnLineListRb)
        val online = page.findViewById<ListView>(R.id.mOnLineList)
        idle { online?.adapter?.count == 2 }
        // Finds the peer's row by nickname among the two rows, without assuming their order.
        online.performItemClick(null, (0 until 2).first { (online.adapter.getItem(it) as MicEntity).nickname == "peer" }, 0)

        // The card is a view added over the activity, so it is found by walking the tree from the
        // root view.
        val card = page.rootView.find(UserInfoOwPop::class.java)!!
        val actions = card.findViewById<RecyclerView>(R.id.mList)
        waitFor { card.text(R.id.mRoleText) == "peer" && actions.adapter?.itemCount == 4 }
        assertEquals("設為管理", card.text(R.id.mSwitch))
        // The action list is measured and laid out by hand at 2000 by 200, so that its rows exist
        // for getChildAt.
        actions.measure(2000, 200)
        actions.layout(0, 0, 2000, 200)
        tap(actions.getChildAt(1)) // 禁言
        waitFor { "操作成功" in toasts() }
        // Muting must put the peer into the room's muted set and close the card.
        assertTrue(peer.uid in backend.voice.rooms.getValue(room).muted)
        assertNull(page.rootView.find(UserInfoOwPop::class.java))
    }

    @Test
    fun theSpeakerMuteAndVolumeFollowTheButtonsTheNotificationAndThePopup() {
        myRoom()
        val page = enter(openVoice(), 2, 0)
        val rtc = service!!.mRTCServiceEvent
        // Taking the mic makes the RTC role broadcaster and changes the button text.
        tap(page.findViewById(R.id.mHoldingStatus))
        idle { rtc.getCurrentRole() == Constants.CLIENT_ROLE_BROADCASTER && page.text(R.id.mHoldingStatus) == "下麥" }
        page.findViewById<RadioGroup>(R.id.mTable).check(R.id.mHodlingOnRb)
        idle { page.findViewById<ListView>(R.id.mHodlingOnListView)?.adapter?.count == 1 }
        // mSpeakerStatus mutes the microphone, and mSound then sets the speaker volume to 0.
        tap(page.findViewById(R.id.mSpeakerStatus))
        idle { rtc.isMuted() }
        tap(page.findViewById(R.id.mSound))
        idle { rtc.speakerVolume == 0 }
        // The notification action titled 打開聲音 is given to the service and must bring the speaker
        // volume back to 200.
        val volumeOn = notices.single().actions.first { it.title == "打開聲音" }
        service!!.onStartCommand(shadowOf(volumeOn.actionIntent).savedIntent, 0, 1)
        assertEquals(200, rtc.speakerVolume)

        tap(page.findViewById(R.id.mVolume))
        val popup = page.rootView.find(VolumePopup::class.java)!!
        // In the popup, setting mSpecker to 25 must set the microphone volume to 50, twice the
        // progress in this case.
        popup.findViewById<SeekBar>(R.id.mSpecker).progress = 25
        assertEquals(50, rtc.microphoneVolume)
    }

    @Test
    fun logoutFromTheGameLeavesTheRoom() {
        enter(openVoice(), 0, 1)
        // Logging out through the bridge must remove the player from vr102 and the RTC channel and
        // clear the helper's room id.
        NtModule.AuthLogout("")
        idle { me.uid !in backend.voice.rooms.getValue("vr102").members }
        assertFalse(service!!.mRTCServiceEvent.isInChannel())
        assertEquals("", VoiceRoomHelper.getInstance().aboutRoomId())
    }

    @Test
    fun anExpiredSessionLeavesTheRoom() {
        val page = enter(openVoice(), 0, 1)
        // With the token emptied, the backend no longer accepts the player's calls. The mic tap
        // must then leave the room and log the SDK user out.
        me.token = ""
        tap(page.findViewById(R.id.mHoldingStatus))
        idle { service!!.mRTCServiceEvent.isInChannel().not() && UserInfo.isLoginOut() }
        assertEquals("", VoiceRoomHelper.getInstance().aboutRoomId())
    }

    @Test
    fun aClosedRoomIsRefusedAndAFailedJoinOffersRetry() {
        // Status 1 marks vr102 closed. The tap must ask for no permission, show the toast and open
        // no room page.
        backend.voice.rooms.getValue("vr102").status = 1
        val centre = openVoice()
        assertNull(tapRoom(centre, 0, 1))
        assertTrue("房間未開啟，請等待房主開啟" in toasts())
        assertNull(roomPage(centre))

        // A blacklisted player gets a room page with an error text and the exit button shown. Once
        // off the blacklist, retry must join the room.
        backend.voice.rooms.getValue("vr101").blacklist.add(me.uid)
        tapRoom(centre, 0, 0)
        waitFor { roomPage(centre) != null }
        val page = roomPage(centre)!!
        waitFor { page.findViewById<TextView>(R.id.error_text)?.text == "你已被加入黑名單" }
        assertTrue(page.findViewById<View>(R.id.mVoiceMeoExite).isShown)
        backend.voice.rooms.getValue("vr101").blacklist.remove(me.uid)
        tap(page.findViewById(R.id.btn_retry))
        idle { service!!.mRTCServiceEvent.isInChannel() }
        assertTrue(me.uid in backend.voice.rooms.getValue("vr101").members)
    }

    @Test
    fun aRejoinAfterAReconnectKeepsTheChatHistoryAndIsReported() {
        val host = account("host", "1")
        backend.voice.asUser(host, "/roomAction", "operate" to "join", "room_id" to "vr101")
        backend.voice.asUser(host, "/sendChat", "content" to "歡迎", "room_id" to "vr101")
        val chat = enter(openVoice(), 0, 0).findViewById<RecyclerView>(R.id.mChatMsgList)
        waitFor { chat.adapter?.itemCount == 1 }
        // the server dropped me meanwhile: the resync takes me back in, and the room is entered again
        backend.voice.rooms.getValue("vr101").members.remove(me.uid)
        // Simulates the RTC connection coming back. The page joins again and reloads history, so
        // each route is called twice, and the chat must still hold one line.
        RtcEngine.simulateConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTED, 0)
        idle { backend.calls.count { it.path == "/joinSuccess" } == 2 && backend.calls.count { it.path == "/getChatHistorys" } == 2 }
        idle { chat.adapter?.itemCount == 1 }
    }

    @Test
    fun theRoomsUserListsShowAFailedLoadWithRetry() {
        val page = enter(openVoice(), 0, 1)
        val served = backend.routes.getValue("/roomOnlineUsers")
        // Every online-users request fails with code 5000. Each of the three tabs must show the
        // error text. After the route is restored, retry on the online tab must load the one user.
        backend.routes["/roomOnlineUsers"] = { throw ApiError(5000, "伺服器忙") }
        // The view holding a list's error text and retry button is looked up as that list's
        // parent.
        fun state(list: Int) = page.findViewById<View>(list)?.parent as? View
        for ((tab, list) in listOf(R.id.mHodlingListRb to R.id.mHodlingListView, R.id.mHodlingOnRb to R.id.mHodlingOnListView,
                R.id.mOnLineListRb to R.id.mOnLineList)) {
            page.findViewById<RadioGroup>(R.id.mTable).check(tab)
            idle { state(list)?.findViewById<TextView>(R.id.error_text)?.text == "伺服器忙" }
        }
        backend.routes["/roomOnlineUsers"] = served
        tap(state(R.id.mOnLineList)!!.findViewById(R.id.btn_retry))
        idle { page.findViewById<ListView>(R.id.mOnLineList).let { it.isShown && it.adapter.count == 1 } }
    }

    @Test
    fun aUserCardWithoutUserInfoStillOpens() {
        val page = enter(openVoice(), 0, 1)
        // The user info answer holds only an empty actions list. The card must still open, with
        // its placeholder role text.
        backend.routes["/voiceuserinfo"] = { mapOf("actions" to emptyList<Any>()) }
        page.findViewById<RadioGroup>(R.id.mTable).check(R.id.mOnLineListRb)
        val online = page.findViewById<ListView>(R.id.mOnLineList)
        idle { online?.adapter?.count == 1 }
        online.performItemClick(null, 0, 0)
        val card = page.rootView.find(UserInfoOwPop::class.java)!!
        waitFor { card.text(R.id.mRoleText) == "暫無" }
    }

    @Test
    fun aMicApplicationAlertsTheOwnerWithNoScreenLeft() {
        val room = myRoom()
        val centre = openVoice()
        enter(centre, 2, 0)
        // Both activities are finished so that only the service is left. The owner must still be
        // alerted to the mic application.
        centre.finish()
        game.finish()
        val peer = account("peer")
        backend.voice.asUser(peer, "/roomAction", "operate" to "join", "room_id" to room)
        backend.voice.asUser(peer, "/micAction", "operate" to "up", "room_id" to room, "is_success" to "1")
        idle { notices.any { it.extras.getString("android.title") == "上麥申請" } }
    }

    @Test
    fun leavingTheRoomPageBeforeTheServiceConnectsLetsTheBindingGo() {
        val centre = openVoice()
        // The service is declared unbindable, so the page's bind never connects. Destroying the
        // centre must still drop exactly one bound connection.
        app.declareComponentUnbindable(ComponentName(RuntimeEnvironment.getApplication(), VoiceRoomForegroundService::class.java))
        tapRoom(centre, 0, 0)
        waitFor { roomPage(centre) != null }
        val bound = app.boundServiceConnections.size
        opened!!.pause().stop().destroy()
        assertEquals(bound - 1, app.boundServiceConnections.size)
    }

    @Test
    fun theRoomPageIsWholeAgainWhenTheCentreIsRecreated() {
        enter(openVoice(), 0, 0)
        // Recreating the centre must rebuild the room page, showing the room name again.
        val again = opened!!.recreate().get()
        idle { roomPage(again)?.findViewById<TextView>(R.id.mRoomName)?.text == "一號房" }
    }
}
