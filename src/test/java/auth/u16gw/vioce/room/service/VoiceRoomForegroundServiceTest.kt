/*
 * Drives VoiceRoomForegroundService under Robolectric against a backend fake, checking heartbeats,
 * the resync after a reconnect, mic requests, host commands, hanging up and rejoining the IM
 * group. setUp first logs an account in and stores its token in UserInfoHolder. It then signs the
 * game IM in and initialises VoiceRoomHelper, all before the service is created. Tests enter
 * through the enter helper and poll with waitFor, because the service finishes its work
 * asynchronously. tearDown exits the room and drains the main looper while the backend still
 * answers, then stops the backend.
 */
package auth.u16gw.vioce.room.service

import android.os.Looper
import auth.u16gw.com.base.bean.LogInUser
import auth.u16gw.com.base.bean.UserInfoHolder
import auth.u16gw.com.base.config.Configurator
import auth.u16gw.im.GameIm
import auth.u16gw.startBackend
import auth.u16gw.waitFor
import auth.u16gw.vioce.room.agora_sdk.VoiceRoomHelper
import backend.Account
import backend.Backend
import backend.Call
import backend.voice
import com.blankj.utilcode.util.DeviceUtils
import io.agora.rtc2.Constants
import io.agora.rtc2.RtcEngine
import java.net.URI
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VoiceRoomForegroundServiceTest {
    /**
     * A fresh backend for each test: started in setUp and stopped in tearDown.
     */
    private lateinit var backend: Backend
    /**
     * The logged-in player, whose uid is looked up in the backend's room members.
     */
    private lateinit var me: Account
    /**
     * Created by Robolectric but not started; tests call its methods directly rather than through
     * intents.
     */
    private lateinit var service: VoiceRoomForegroundService

    @Before
    fun setUp() {
        backend = startBackend()
        me = backend.addAccount("player", "pw")
        // The login call carries the device id as idfa, and the token in the returned map becomes
        // the session stored next.
        val user = backend.logIn(Call("/login", mapOf("idfa" to DeviceUtils.getUniqueDeviceId())), me)
        UserInfoHolder.getInstance().setLogInUser(LogInUser(tk = user["token"] as String, userid = me.uid, user = me.nick))
        // The IM is initialised with an id taken from the backend's config, then logged in.
        GameIm.getInstance().init(backend.config["iimd"] as String)
        GameIm.getInstance().imLogin()
        // The game's chat is signed in (its sig comes from the backend) before a room is entered.
        waitFor { GameIm.getInstance().isOk() }
        // The audio helper gets the application and the engine id from the same config.
        VoiceRoomHelper.getInstance().onInit(RuntimeEnvironment.getApplication(), backend.config["raid"] as String)
        // create() runs onCreate only; onStartCommand is not called here.
        service = Robolectric.buildService(VoiceRoomForegroundService::class.java).create().get()
    }

    @After
    fun tearDown() {
        service.exitRoom()
        // Runs the main-looper work that exitRoom posted, so it reaches the backend before stop().
        shadowOf(Looper.getMainLooper()).idle()
        backend.stop()
    }

    /** Enters the room as the room page does, and waits until the audio channel is joined. */
    private fun enter(roomId: String) {
        // The room id and enter flag are set on the helper before enterRoom, in the same order the
        // room page uses.
        VoiceRoomHelper.getInstance().setRoomId(roomId)
        VoiceRoomHelper.getInstance().setEnter(true)
        service.enterRoom(roomId)
        waitFor { service.mRTCServiceEvent.isInChannel() }
    }

    @Test
    fun heartbeatReportsAndAReconnectResyncsTheRoom() {
        enter("vr101")
        // The heartbeat settings reach the room detail some time after entering, so the test polls
        // before comparing the interval.
        waitFor { service.mApiServiceEvent.roomDetail?.mHeartbeat != null }
        assertEquals(backend.voice.heartbeatSeconds, service.mApiServiceEvent.roomDetail?.mHeartbeat?.heartbeatInterval)
        // The first heartbeat reports mic_status "0", since the player has not asked for the mic.
        assertEquals("0", backend.calls.first { it.path == "/heartbeat" }.fields["mic_status"])

        // The announcement is changed on the backend alone, so the service can only see it by
        // resyncing.
        backend.voice.rooms.getValue("vr101").announcement = "今晚八點開黑"
        // A CONNECTED state from the engine must make the service call /syncRoomState for this
        // room and take the new announcement.
        RtcEngine.simulateConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTED, 0)
        waitFor { service.mApiServiceEvent.roomDetail?.announcement == "今晚八點開黑" }
        assertTrue(backend.calls.any { it.path == "/syncRoomState" && it.fields["room_id"] == "vr101" })
    }

    @Test
    fun ownersMicRequestSwitchesTheAudioRoleAndTheServerPutsThemOnTheMic() {
        // The room id wraps the new channel's id; for example, id 5 gives "vr501". The player owns
        // this channel.
        val room = backend.voice.addChannel("自建頻道", me.uid, "", "我的房").let { "vr${it.id}01" }
        enter(room)
        // The request must end with the player on the mic on both sides: micStatus 1 on the server
        // and the broadcaster role in the engine.
        service.requestMic()
        waitFor { service.mMicStatus.micStatus.micUp() }
        assertEquals(1, backend.voice.rooms.getValue(room).members.getValue(me.uid).micStatus)
        assertEquals(Constants.CLIENT_ROLE_BROADCASTER, service.mRTCServiceEvent.getCurrentRole())
        // Two /micAction calls are expected, with is_success "0" then "1".
        assertEquals(listOf("0", "1"), backend.calls.filter { it.path == "/micAction" }.map { it.fields["is_success"] })
    }

    @Test
    fun roomCommandsFromTheHostMuteTheUserAndPutThemOnTheMic() {
        // The host gets its own session token, so its admin calls are not sent as the player.
        val host = backend.addAccount("host", "pw").apply { token = "host-session" }
        val room = backend.voice.addChannel("主播頻道", host.uid, "", "主播房").let { "vr${it.id}01" }
        enter(room)
        // asUser sends the mute as the host; the service must learn of it and mark its room detail
        // muted.
        backend.voice.asUser(host, "/adminAction", "operate" to "mute", "room_id" to room, "target_uid" to me.uid)
        waitFor { service.mApiServiceEvent.roomDetail?.onIsMute() == true }

        // A host "mic" command with is_success "0" must still end with the player on the mic.
        backend.voice.asUser(host, "/adminAction", "operate" to "mic", "room_id" to room, "target_uid" to me.uid, "is_success" to "0")
        waitFor { service.mMicStatus.micStatus.micUp() }
        assertEquals(1, backend.voice.rooms.getValue(room).members.getValue(me.uid).micStatus)
        // The backend records the host's uid as the operator of the last admin call.
        assertEquals(host.uid, backend.calls.last { it.path == "/adminAction" }.fields["operatorUid"])
        assertEquals(Constants.CLIENT_ROLE_BROADCASTER, service.mRTCServiceEvent.getCurrentRole())
    }

    @Test
    fun hangingUpQuitsTheRoomLeavesTheChannelAndStopsTheService() {
        enter("vr102")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Clearing the started services makes nextStartedService the intent that exit() sends.
        app.clearStartedServices()
        VoiceRoomHelper.getInstance().exit()
        // Robolectric does not deliver that intent to the service, so it is passed to
        // onStartCommand by hand.
        service.onStartCommand(app.nextStartedService, 0, 1)
        waitFor { backend.voice.rooms.getValue("vr102").members.isEmpty() }
        assertFalse(service.mRTCServiceEvent.isInChannel())
        assertTrue(shadowOf(service).isStoppedBySelf)
        // After the exit, aboutRoomId returns an empty string.
        assertEquals("", VoiceRoomHelper.getInstance().aboutRoomId())
    }

    @Test
    fun theResyncSendsTheLastHeartbeatsTime() {
        enter("vr101")
        waitFor { service.mApiServiceEvent.roomDetail?.mHeartbeat != null }
        // The heartbeat seen above must be carried into the resync that this state change
        // triggers.
        RtcEngine.simulateConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTED, 0)
        waitFor { backend.calls.any { it.path == "/syncRoomState" } }
        // last_heartbeat must parse as a positive number.
        assertTrue(backend.calls.last { it.path == "/syncRoomState" }.fields.getValue("last_heartbeat").toLong() > 0)
    }

    @Test
    fun aJoinTheEngineRefusesLeavesNoChannel() {
        // No room is entered; joinChannel(null) must return false and leave the service out of any
        // channel.
        assertFalse(service.mRTCServiceEvent.joinChannel(null))
        assertFalse(service.mRTCServiceEvent.isInChannel())
    }

    @Test
    fun theRoomsImGroupIsJoinedAgainAfterItIsLeft() {
        enter("vr101")
        // After leaving the group, entering it again must invoke the callback.
        service.mIMServiceEvent.leaveGroup()
        var joined = false
        // The flag is set only inside the callback, and waitFor polls it.
        service.mIMServiceEvent.enterRoom("vr101", "一號房", service) { joined = true }
        waitFor { joined }
    }
}
