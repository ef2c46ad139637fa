/*
 * Wraps one Agora RtcEngine for a voice room. joinChannel builds a fresh engine, applies audio
 * tuning and joins; leaveChannel resets the state and destroys the engine; every engine call
 * elsewhere goes through ?. and is skipped while the engine is null. switchRole moves the user
 * between audience and broadcaster, and that change drives local capture, mute and in-ear
 * monitoring. In-ear monitoring is switched on in the engine only when the user setting, a
 * connected headset and the host role all hold, and the route, mute and role handlers each
 * re-check those flags before calling applyEarMonitoring. Volumes, speaker output, voice effects,
 * recording and token renewal are thin engine calls, some of which also cache their values.
 */
package auth.u16gw.vioce.room.service.event

import android.content.Context
import android.util.Log

import auth.u16gw.com.R
import auth.u16gw.com.base.bean.LogInUser
import auth.u16gw.com.base.bean.UserInfoHolder
import auth.u16gw.vioce.room.agora_sdk.IRtcGamEngineEvent
import auth.u16gw.vioce.room.agora_sdk.VoiceRoomDetail
import auth.u16gw.vioce.room.agora_sdk.VoiceRoomHelper

import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils

import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.Constants
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.RtcEngineConfig

import org.json.JSONObject

/**
 * Every ServiceEvent member is forwarded to the ServiceEventImpl instance created here, one per
 * RTCServiceEvent; leaveChannel calls its updateService.
 */
class RTCServiceEvent : ServiceEvent by ServiceEventImpl() {

    /**
     * Created anew by each joinChannel and set to null by leaveChannel before RtcEngine.destroy().
     */
    private var rtcEngine: RtcEngine? = null
    /**
     * Set true only when the engine's joinChannel returns 0; leaveChannel resets state and
     * destroys the engine only while this is true.
     */
    private var isInChannel = false                   //RTC connection state
    /**
     * Cached local mute state; setMuted compares against it to skip repeated calls, and
     * leaveChannel clears it without an engine call because the engine is being destroyed.
     */
    private var isMuted = false
    /**
     * Cached speakerphone state starting at true; setSpeakerEnabled uses it to skip calls that
     * would not change anything, and leaveChannel does not reset it.
     */
    private var useSpeaker = true
    /**
     * Passed to setClientRole on every join; switchRole updates it only after the engine accepts a
     * new role, and leaveChannel puts it back to audience.
     */
    private var currentRole = Constants.CLIENT_ROLE_AUDIENCE
    /**
     * Kept in insertion order; lambdas are compared with equals, so registering the same instance
     * twice adds it once.
     */
    private val audioRouteChangeListeners = mutableListOf<(Int) -> Unit>()

    private var enableInEar: Boolean = false                   //whether in-ear monitoring is enabled
    private var isHeadsetConnected: Boolean = false           //whether a headset is connected
    /**
     * Set by switchRole only after a successful role change; every in-ear monitoring check
     * requires it.
     */
    private var isOnHost: Boolean = false                     //whether the user is on the mic
    private var earVolume: Int = EAR_VOLUME_MID               //in-ear monitoring volume
    /**
     * Written by handleEarMonitoringOnMuteChanged when muting and reset by leaveChannel.
     */
    private var earVolumeBeforeMute: Int = EAR_VOLUME_MID     //in-ear monitoring volume before muting
    /**
     * Last role requested through switchRole. It is set before the engine call and flipped back if
     * that call fails, so a repeated request for the same role returns early.
     */
    private var mLastHost = false

    /**
     * The getter re-parses the logged-in user's userid on every read and stores the result, so the
     * initial -1 is never returned; any parse failure is caught and yields 0.
     */
    var uid = -1
        private set
        get() {
            try {
                val user = getUser()
                field = (user?.userid ?: "").toInt()
            } catch (e: Exception) {
                e.printStackTrace()
                field = 0
            }
            return field
        }


    /**
     * Always tears down a joined channel and builds a new engine. Settings made through the other
     * methods on the previous engine are not replayed here; only currentRole and the fixed tuning
     * below are applied. Each non-null handler is added to the new engine, and the method returns
     * true only when the engine's joinChannel returns 0.
     */
    fun joinChannel(
        mDetail: VoiceRoomDetail?,
        vararg handler: IRtcEngineEventHandler?,
    ): Boolean {



        if (isInChannel)                             //leave first if already in a channel
            leaveChannel()

        Log.d(TAG, "joinChannel: ")
        // If creation fails, rtcEngine stays null, the join below maps to -1 and the method
        // returns false, as it does for any join the engine rejects with a negative code.
        rtcEngine = createRTCSDK(Utils.getApp())                //initialize the RTC SDK
        rtcEngine?.setCloudProxy(2)
        // Audience unless a switchRole has succeeded since the last leave, because leaveChannel
        // resets it.
        rtcEngine?.setClientRole(currentRole)
        rtcEngine?.setAudioProfile(2, 3)
        rtcEngine?.adjustAudioMixingPlayoutVolume(0)                                 //audio mixing playout volume
        rtcEngine?.adjustAudioMixingPublishVolume(0)                                 //audio mixing publish volume
        // Runs after createRTCSDK's setParameters calls, so its jitter-buffer values of 200 and
        // 600 ms are sent after the 300 and 800 ms set there.
        applyAdvancedTuningForGame(rtcEngine)                                                      // tuning for the game voice scenario
        // Uses the defaults: a 200 ms interval, smoothing of 3 and voice activity detection on.
        enableAudioVolumeIndication()                                                 // volume indication
        // Handlers are added on each join because each join creates a new engine; null entries in
        // the vararg are skipped.
        handler.forEach { if (it != null) rtcEngine?.addHandler(it) }
        val options = ChannelMediaOptions()
        options.autoSubscribeAudio = true
        options.autoSubscribeVideo = false
        // A null detail joins with an empty token and an empty channel id, which the engine
        // rejects.
        val token = mDetail?.rtcToken ?: ""
        val channelId = mDetail?.roomId.orEmpty()
        Log.d(TAG, "joinGameVoice: channelId $channelId")
        Log.d(TAG, "joinGameVoice: token length ${token.length}")
        // Read once, so the logged uid and the joined uid come from the same parse of the user id.
        val uid = this.uid
        Log.d(TAG, "joinGameVoice: uid $uid")
        // A null engine yields -1, so it is handled as a failed join.
        val result = rtcEngine?.joinChannel(token, channelId, uid, options) ?: -1
        Log.d(TAG, "\u52a0\u5165\u8bed\u97f3\u9891\u9053: $channelId \u6a21\u5f0f: $result \u7ed3\u679c: $result")
        if (result == 0) {
            isInChannel = true
            return true
        } else
            Log.d(TAG, "joinChannel: $isInChannel")
        return false
    }

    /**
     * Reads the logged-in user from the UserInfoHolder singleton; the result may be null.
     */
    fun getUser(): LogInUser? = UserInfoHolder.getInstance().getLogInUser()


    /**
     * Builds the engine config with the app id from VoiceRoomHelper and the event handler from
     * IRtcGamEngineEvent, creates the engine and sends fixed codec, jitter, network and gain
     * parameters. Any exception is caught and turns into a null return.
     */
    private fun createRTCSDK(context: Context): RtcEngine? {
        try {
            val rtcConfig: RtcEngineConfig = RtcEngineConfig().apply {
                mContext = context                                                                                                       //context
                mAppId = VoiceRoomHelper.getInstance().getAppId()                                                                                                          //AppID
                mChannelProfile = 2                                                             //channel profile
                mAudioScenario = 3                                                                                         //audio scenario: game streaming
                mEventHandler = IRtcGamEngineEvent.instance.onHandler()                                     //event callback
                addExtension("agora_ai_echo_cancellation_extension")
                addExtension("agora_ai_noise_suppression_extension")
            }

            val engine = RtcEngine.create(rtcConfig)    // create the RTC engine
            // joinChannel calls setAudioProfile again with (2, 3) after this method returns.
            engine?.setAudioProfile(1, 3)
            // Starts AI noise suppression in the low-latency aggressive mode; switchRole changes
            // it to the standard mode when the user goes on the mic.
            engine?.setAINSMode(true, AI_NS_MODE_LOW_LATENCY_AGGRESS)
            // engine!! throws a NullPointerException if create returned null; the catch below
            // turns that into a null return.
            engine!!.apply {
                setParameters(JSONObject().apply {
                    //enable discontinuous transmission (silence detection)
                    put("che.audio.codec.opus.dtx", true)
                    // enable Opus forward error correction for better quality under packet loss
                    put("che.audio.codec.opus.fec", true)
                }.toString())
                // jitter buffer to reduce playback jitter
                setParameters(JSONObject().apply {
                    put("che.audio.jb.min_ms", 300)
                    put("che.audio.jb.max_ms", 800)
                }.toString())
                // weak-network adaptation, adjusts bitrate to network conditions
                setParameters(JSONObject().apply {
                    put("che.network.adaptation.enable", true)
                    put("che.network.adaptation.mode", 1)
                }.toString())
                // automatic gain control and acoustic echo cancellation
                setParameters(JSONObject().apply {
                    put("che.audio.mic.agc", true)
                    put("che.audio.spk.agc", true)
                    put("che.audio.aec.mode", 2)
                    put("che.audio.aec.enable", true)
                    put("che.audio.ans.enable", true)
                    put("che.audio.agc.enable", true)
                    put("che.audio.agc.targetleveldbov", -9)
                    put("che.audio.enable.hpf", false)
                }.toString())
            }

            Log.d(TAG, "RTC SDK \u521d\u59cb\u5316\u5b8c\u6210")
            return engine
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "RTC\u521d\u59cb\u5316\u5931\u8d25: ${e.message}")
            return null
        }
    }


    /**
     * Switches between broadcaster and audience and reports through callback(success, message).
     * The no-op cases call back at once on the caller's thread, while engine results call back on
     * the main thread after 500 ms. A null engine gives a null result, which counts as a failure.
     * Example: an audience user calling with true sets mLastHost to true; if setClientRole returns
     * non-zero, mLastHost goes back to false and callback(false, vr_room_switch_role_failed text)
     * runs 500 ms later.
     */
    fun switchRole(isHost: Boolean, callback: (Boolean, String) -> Unit) {
        // When the shared IRtcGamEngineEvent instance's isOnHost() already equals the request,
        // success is reported without touching the engine.
        if (IRtcGamEngineEvent.instance.isOnHost() == isHost) {
            callback(true, "")
            return
        }
        // Repeated requests for the last requested role return early, even while an earlier
        // request's callback is still pending.
        if (mLastHost == isHost) {
            Log.d(TAG, "switchRole: mLastHost == isHost")
            Log.d(TAG, "switchRole:  isHost $isHost")
            callback(true, "")
            return
        }
        val newRole = if (isHost) {
            mLastHost = true
            Constants.CLIENT_ROLE_BROADCASTER
        } else {
            mLastHost = false
            Constants.CLIENT_ROLE_AUDIENCE
        }

        // Even when mLastHost changed, the engine call is skipped if currentRole already matches.
        if (currentRole == newRole) {
            callback(true, "")
            return
        }
        Log.d(TAG, "\u5207\u6362\u89d2\u8272: ${if (isHost) "\u4e3b\u64ad" else "\u89c2\u4f17"}")
        val result = rtcEngine?.setClientRole(newRole)
        if (result != 0) {
            Log.e(TAG, "\u89d2\u8272\u5207\u6362\u5931\u8d25: $result")
            mLastHost = !isHost
            ThreadUtils.getMainHandler().postDelayed({
                callback(
                    false,
                    Utils.getApp().getString(R.string.vr_room_switch_role_failed)
                )
            }, 500)
            return
        }
        Log.e(TAG, "\u89d2\u8272\u5207\u6362\u6210\u529f: ${if (isHost) "\u4e3b\u64ad" else "\u89c2\u4f17"}")
        // State changes only after setClientRole returned 0, so on failure currentRole and
        // isOnHost keep the old role.
        currentRole = newRole
        isOnHost = isHost
        // Microphone publishing follows the role; the broadcasting channel profile is set only
        // when becoming host.
        val options = ChannelMediaOptions().apply {
            if (isHost) {
                channelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING
            }
            clientRoleType = currentRole
            autoSubscribeAudio = true
            autoSubscribeVideo = false
            publishMicrophoneTrack = isHost
        }
        rtcEngine?.updateChannelMediaOptions(options)

        if (isHost) {
            // isOnHost is already updated here, so enableLocalAudio can restore ear monitoring and
            // handleEarMonitoringOnRoleChanged sees the host role.
            enableLocalAudio(true)
            rtcEngine?.setAINSMode(true, AI_NS_MODE_STANDARD)
            handleEarMonitoringOnRoleChanged()
        } else {
            // Muting happens while isOnHost is already false, so handleEarMonitoringOnMuteChanged
            // returns early and the role handler turns ear monitoring off. isMuted stays true
            // after leaving the mic, and the host branch does not clear it.
            setMuted(true)
            enableLocalAudio(false)
            handleEarMonitoringOnRoleChanged()
        }
        ThreadUtils.getMainHandler().postDelayed({ callback(true, "") }, 500)
    }

    /**
     * Sends one JSON object of engine parameters and does nothing for a null engine; it takes the
     * engine as an argument so joinChannel can pass the engine it just created.
     */
    fun applyAdvancedTuningForGame(rtcEngine: RtcEngine?) {
        rtcEngine?.let {
            val params = JSONObject().apply {
                put("che.audio.aec.mode", 2)//stronger echo cancellation mode
                put("che.audio.mic.agc", true)
                put("che.audio.ns.mode", 2)//stronger noise suppression
                put("che.audio.use_media_volume", true)//capture volume follows the media volume curve
                put("che.audio.jb.min_ms", 200)
                put("che.audio.jb.max_ms", 600)
                put("che.audio.capture.volume", 100)
                put("che.audio.playout.volume", 100)

                put("che.audio.keep_audiosession", true)//keep the audio session active
                put("che.audio.android.request_audio_focus", false)//do not let Agora request audio focus
            }
            it.setParameters(params.toString())
        }

    }

    fun enableAudioVolumeIndication(interval: Int = 200, smooth: Int = 3, enableVad: Boolean = true) {
        rtcEngine?.enableAudioVolumeIndication(interval, smooth, enableVad)
        Log.d(TAG, "\u5df2\u542f\u7528\u97f3\u9891\u97f3\u91cf\u6307\u793a\u5668: \u95f4\u9694=${interval}ms, VAD=${enableVad}")
    }
    fun disableAudioVolumeIndication() {
        // An interval of 0 turns the indication off; the smoothing value is passed unchanged.
        rtcEngine?.enableAudioVolumeIndication(0, 3, false)
        Log.d(TAG, "\u5df2\u7981\u7528\u97f3\u9891\u97f3\u91cf\u6307\u793a\u5668")
    }
    //mute
    fun setMuted(muted: Boolean) {
        // Same-state calls return before any engine call, so a repeated mute does not overwrite
        // earVolumeBeforeMute.
        if (isMuted == muted) return
        isMuted = muted
        rtcEngine?.muteLocalAudioStream(muted)                                                                // mute the local stream
        // Ear monitoring is adjusted only when it is enabled, a headset is connected and the user
        // is host.
        handleEarMonitoringOnMuteChanged(muted)                                                               // apply mute to in-ear monitoring
        Log.d(TAG, "\u9759\u97f3\u72b6\u6001: $muted, \u8033\u8fd4\u5b9e\u9645\u97f3\u91cf: ${getEarMonitoringActualVolume()}")
    }
    fun isMuted(): Boolean {
        return isMuted
    }
    /**
     * Also calls enableAudio on every use, for both true and false.
     */
    fun enableLocalAudio(enable: Boolean) {                  //enable local audio capture
        rtcEngine?.enableLocalAudio(enable)
        rtcEngine?.enableAudio()
        Log.d(TAG, "\u672c\u5730\u97f3\u9891\u91c7\u96c6: ${if (enable) "\u5f00\u542f" else "\u5173\u95ed"}")
        if (enable && enableInEar && isHeadsetConnected && isOnHost) {                                    // restore in-ear monitoring when the mic is enabled
            // Re-applies monitoring after capture restarts, at volume 0 while muted.
            applyEarMonitoring(true, if (isMuted()) 0 else earVolume)
        }
    }
    fun setSpeakerEnabled(enabled: Boolean) {                  //enable the speakerphone
        // The check uses the cached useSpeaker, not the engine's state; the flag is updated after
        // the engine call, even when there is no engine.
        if (useSpeaker == enabled) return
        rtcEngine?.setEnableSpeakerphone(enabled)
        useSpeaker = enabled
        Log.d(TAG, "\u97f3\u9891\u8f93\u51fa\u5207\u6362: ${if (enabled) "\u626c\u58f0\u5668" else "\u542c\u7b52"}")
    }
    fun isSpeakerEnabled(): Boolean {
        return useSpeaker
    }
    fun toggleSpeaker() {                  //toggle the audio output
        setSpeakerEnabled(!useSpeaker)
    }
    fun registerAudioRouteChangeListener(listener: (Int) -> Unit) {                       //register an audio route listener
        if (!audioRouteChangeListeners.contains(listener)) {
            audioRouteChangeListeners.add(listener)
            Log.d(TAG, "\u6ce8\u518c\u97f3\u9891\u8def\u7531\u76d1\u542c\u5668\uff0c\u5f53\u524d\u76d1\u542c\u5668\u6570\u91cf: ${audioRouteChangeListeners.size}")
        }
    }
    fun unregisterAudioRouteChangeListener(listener: (Int) -> Unit) {                     //unregister an audio route listener
        // Removal uses equals; an unregistered listener is ignored.
        audioRouteChangeListeners.remove(listener)
        Log.d(TAG, "\u53d6\u6d88\u6ce8\u518c\u97f3\u9891\u8def\u7531\u76d1\u542c\u5668\uff0c\u5f53\u524d\u76d1\u542c\u5668\u6570\u91cf: ${audioRouteChangeListeners.size}")
    }
    fun clearAudioRouteChangeListeners() {          //remove all audio route listeners
        audioRouteChangeListeners.clear()
        Log.d(TAG, "\u6e05\u9664\u6240\u6709\u97f3\u9891\u8def\u7531\u76d1\u542c\u5668")
    }
    /**
     * Updates the headset state before the speaker, so ear monitoring changes first. Example:
     * AUDIO_ROUTE_HEADSET marks a wired headset, enables monitoring at earVolume if the setting is
     * on and the user is host, then turns the speakerphone off.
     */
    fun updateSpeakerState(routing: Int) { //update speaker state from the audio route
        Log.d(TAG, "\u97f3\u9891\u8def\u7531\u53d8\u5316: routing=$routing")
        when (routing) {
            Constants.AUDIO_ROUTE_DEFAULT, Constants.AUDIO_ROUTE_SPEAKERPHONE, Constants.AUDIO_ROUTE_EARPIECE, Constants.AUDIO_ROUTE_LOUDSPEAKER-> {                                // default / speaker / earpiece
                Log.d(TAG, "AudioRoute: \u8033\u673a\u5df2\u65ad\u5f00\uff0c\u4f7f\u7528\u8bbe\u5907\u626c\u58f0\u5668/\u542c\u7b52")
                handleHeadsetConnectionChanged(false, false)
                setSpeakerEnabled(true)
            }
            Constants.AUDIO_ROUTE_HEADSET, Constants.AUDIO_ROUTE_HEADSETNOMIC                                  //wired headset with or without mic
                -> {
                Log.d(TAG, "AudioRoute: \u6709\u7ebf\u8033\u673a\u5df2\u8fde\u63a5")
                handleHeadsetConnectionChanged(true, false)
                setSpeakerEnabled(false)
            }
            // This is the only route passed with isBluetooth set to true, which applies the
            // EAR_VOLUME_MID cap in handleHeadsetConnectionChanged.
            AUDIO_ROUTE_BLUETOOTH -> {  //bluetooth device
                Log.d(TAG, "AudioRoute: \u84dd\u7259\u8033\u673a\u5df2\u8fde\u63a5")
                handleHeadsetConnectionChanged(true, true)
                setSpeakerEnabled(false)
            }
            else -> {
                // Any other route value is handled as no headset, with the speaker on.
                Log.w(TAG, "AudioRoute: \u672a\u77e5\u8def\u7531\u7c7b\u578b routing=$routing\uff0c\u9ed8\u8ba4\u89c6\u4e3a\u5916\u653e")
                handleHeadsetConnectionChanged(false, false)
                setSpeakerEnabled(true)
            }
        }
    }


    /**
     * Enables or disables in-ear monitoring
     * @param enabled whether in-ear monitoring is enabled
     * @param volume in-ear monitoring volume (0-100)
     */
    fun enableInEarMonitoring(enabled: Boolean, volume: Int = earVolume) {
        Log.d(TAG, "\u8bbe\u7f6e\u8033\u8fd4: enabled=$enabled, volume=$volume, headset=$isHeadsetConnected, muted=$isMuted, onHost=$isOnHost")
        val newVolume = volume.coerceIn(0, EAR_VOLUME_MAX)
        this.enableInEar = enabled
        this.earVolume = newVolume
        if (enabled && !isOnHost) {                   //not on the mic yet, apply later
            Log.d(TAG, "\u672a\u4e0a\u9ea6\uff0c\u8033\u8fd4\u5f85\u5f00\u542f")
            return
        }

        if (enabled && !isHeadsetConnected) {         //no headset yet, apply later
            Log.d(TAG, "\u8033\u673a\u672a\u8fde\u63a5\uff0c\u8033\u8fd4\u5f85\u5f00\u542f")
            return
        }

        val effectiveVolume = if (isMuted) 0 else newVolume           //apply in-ear monitoring settings
        // When disabling, the first argument is false whatever the other flags are, so monitoring
        // is switched off in the engine.
        applyEarMonitoring(enabled && isHeadsetConnected && isOnHost, effectiveVolume)
    }
    fun isEarMonitoringEnabled(): Boolean {                 //in-ear monitoring setting
        return enableInEar
    }

    /**
     * Unlike isEarMonitoringEnabled, this also requires a headset, the host role and no mute.
     */
    fun isEarMonitoringActive(): Boolean {         //whether in-ear monitoring is actually in effect
        return enableInEar && isHeadsetConnected && isOnHost && !isMuted
    }

    fun getEarMonitoringVolume(): Int {              //in-ear monitoring volume
        return earVolume
    }

    /**
     * Reports 0 while muted, matching the volume passed to applyEarMonitoring in that state.
     */
    fun getEarMonitoringActualVolume(): Int {          //effective in-ear monitoring volume
        return if (isMuted) 0 else earVolume
    }

    /**
     * Always stores the clamped volume but sends it only while monitoring is active; otherwise it
     * is used at the next enable or unmute.
     */
    fun setEarMonitoringVolume(volume: Int) {                  //set the in-ear monitoring volume
        val newVolume = volume.coerceIn(0, EAR_VOLUME_MAX)
        this.earVolume = newVolume

        if (enableInEar && isHeadsetConnected && isOnHost && !isMuted) {                    //apply immediately if in-ear monitoring is active
            rtcEngine?.setInEarMonitoringVolume(newVolume)
            Log.d(TAG, "\u8033\u8fd4\u97f3\u91cf\u8bbe\u7f6e\u4e3a: $earVolume")
        } else {
            Log.d(TAG, "\u8033\u8fd4\u97f3\u91cf\u5df2\u4fdd\u5b58: $newVolume (\u6761\u4ef6\u4e0d\u6ee1\u8db3: enable=$enableInEar, headset=$isHeadsetConnected, host=$isOnHost, muted=$isMuted)")
        }
    }
    /**
     * Returns the requested state, which may still be waiting for the host role or a headset.
     */
    fun toggleEarMonitoring(): Boolean {          //toggle in-ear monitoring
        val newState = !enableInEar
        enableInEarMonitoring(newState, earVolume)
        return newState
    }

    /**
     * Handles headset connection changes
     */
    private fun handleHeadsetConnectionChanged(connected: Boolean, isBluetooth: Boolean) {
        isHeadsetConnected = connected
        if (connected) {
            if (enableInEar && isOnHost) {
                val target = if (isBluetooth) earVolume.coerceAtMost(EAR_VOLUME_MID) else earVolume
                val effectiveVolume = if (isMuted) 0 else target
                applyEarMonitoring(true, effectiveVolume)
                Log.d(TAG, "\u8033\u673a\u63d2\u5165\uff0c\u8033\u8fd4\u5f00\u542f: volume=$effectiveVolume, bluetooth=$isBluetooth")
            } else
            Log.d(TAG, "\u8033\u673a\u63d2\u5165\uff0c\u4f46\u8033\u8fd4\u672a\u5f00\u542f\u6216\u672a\u4e0a\u9ea6: enable=$enableInEar, onHost=$isOnHost")
        } else {
            applyEarMonitoring(false, 0)
            Log.d(TAG, "\u8033\u673a\u62d4\u51fa\uff0c\u8033\u8fd4\u5173\u95ed")
        }
    }

    /**
     * Applies mute state changes to in-ear monitoring
     */
    private fun handleEarMonitoringOnMuteChanged(muted: Boolean) {
        if (!enableInEar || !isHeadsetConnected || !isOnHost) {
            return
        }
        if (muted) {
            earVolumeBeforeMute = earVolume
            rtcEngine?.setInEarMonitoringVolume(0)
            Log.d(TAG, "\u9759\u97f3\u65f6\u8033\u8fd4\u97f3\u91cf\u7f6e\u4e3a0")
        } else {
            rtcEngine?.setInEarMonitoringVolume(earVolume)
            Log.d(TAG, "\u53d6\u6d88\u9759\u97f3\u65f6\u8033\u8fd4\u97f3\u91cf\u6062\u590d\u4e3a: $earVolume")
        }
    }

    /**
     * Applies role changes to in-ear monitoring
     */
    private fun handleEarMonitoringOnRoleChanged() {
        Log.d(TAG, "\u5904\u7406\u89d2\u8272\u53d8\u5316\u540e\u7684\u8033\u8fd4: isOnHost=$isOnHost, enableInEar=$enableInEar, headset=$isHeadsetConnected")
        if (isOnHost && enableInEar && isHeadsetConnected) {
            val effectiveVolume = if (isMuted()) 0 else earVolume
            applyEarMonitoring(true, effectiveVolume)
            Log.d(TAG, "\u4e0a\u9ea6\u540e\u8033\u8fd4\u5f00\u542f: volume=$effectiveVolume")
        } else if (!isOnHost) {
            applyEarMonitoring(false, 0)
            Log.d(TAG, "\u4e0b\u9ea6\u540e\u8033\u8fd4\u5173\u95ed")
        } else
            Log.d(TAG, "\u4e0a\u9ea6\u540e\u8033\u8fd4\u672a\u5f00\u542f: enable=$enableInEar, headset=$isHeadsetConnected")
    }

    /**
     * Sets the volume only when enabling and the engine returned 0, clamping again so callers can
     * pass raw values; with no engine only a warning is logged.
     */
    private fun applyEarMonitoring(enable: Boolean, volume: Int) {
        rtcEngine?.let { engine ->
            val result = engine.enableInEarMonitoring(enable)
            if (result == 0 && enable) {
                engine.setInEarMonitoringVolume(volume.coerceIn(0, EAR_VOLUME_MAX))
            }
            Log.d(TAG, "\u8033\u8fd4${if (enable) "\u5f00\u542f" else "\u5173\u95ed"} \u97f3\u91cf=$volume \u7ed3\u679c=$result")
        } ?: Log.w(TAG, "RTC\u5f15\u64ce\u4e3a\u7a7a\uff0c\u65e0\u6cd5\u8bbe\u7f6e\u8033\u8fd4")
    }


    /**
     * Adjusts the voice and playback volumes
     * @param voiceVolume recording signal volume
     * @param bgmVolume playback signal volume
     */
    fun adjustAudioMixing(voiceVolume: Int, bgmVolume: Int) {
        rtcEngine?.adjustRecordingSignalVolume(voiceVolume)       //microphone gain
        rtcEngine?.adjustPlaybackSignalVolume(bgmVolume)         //playback gain
    }

    /**
     * Changed only through microphoneVolume(Int), which stores the value without a range check
     * even when there is no engine.
     */
    var microphoneVolume = VOLUME_MAX          //microphone volume, initially 200
        private set

    /**
     * Reset to VOLUME_MAX by leaveChannel through speakerVolume(Int).
     */
    var speakerVolume = VOLUME_MAX             //speaker volume, initially 200
        private set

    /**
     * Sets the microphone volume
     * @param volume recording signal volume
     */
    fun microphoneVolume(volume: Int) {
        microphoneVolume = volume
        rtcEngine?.adjustRecordingSignalVolume(volume)
    }

    /**
     * Sets the speaker volume
     * @param volume playback signal volume
     */
    fun speakerVolume(volume: Int) {
        speakerVolume = volume    // keep the speaker volume
        rtcEngine?.adjustPlaybackSignalVolume(volume)
    }



    /**
     * Sets the game voice effect
     *
     * @param effectType effect type: 0 turns effects off, 1-4 select a voice conversion preset
     */
    fun setGameVoiceEffect(effectType: Int) {
        // Values outside 0 to 4 match no branch and leave the current preset in place.
        when (effectType) {
            0 -> {
                rtcEngine?.setVoiceConversionPreset(Constants.VOICE_CONVERSION_OFF)
            }

            1 -> {
                rtcEngine?.setVoiceConversionPreset(33686016)
            }

            2 -> {
                rtcEngine?.setVoiceConversionPreset(33686784)
            }

            3 -> {
                rtcEngine?.setVoiceConversionPreset(50399744)
            }

            4 -> {
                rtcEngine?.setVoiceConversionPreset(33685760)
            }


        }
    }

    /**
     * Stops audio recording.
     */
    fun stopAudioRecording() {
        rtcEngine?.stopAudioRecording()
    }

    /**
     * Starts audio recording
     */
    fun startAudioRecording(filePath: String?) {
        // Records at high quality to filePath; nothing happens without an engine.
        rtcEngine?.startAudioRecording(
            filePath,
            Constants.AUDIO_RECORDING_QUALITY_HIGH
        )
    }

    /**
     * Whether the channel has been joined
     */
    fun isInChannel(): Boolean {
        return isInChannel
    }

    /**
     * Leaves the RTC channel
     */
    fun leaveChannel() {
        Log.d(TAG, "leaveChannel: $isInChannel")
        updateService(null)
        if (isInChannel) {
            this.enableInEar = false
            this.isHeadsetConnected = false
            this.isOnHost = false
            this.earVolumeBeforeMute = EAR_VOLUME_MID
            this.mLastHost = false
            currentRole = Constants.CLIENT_ROLE_AUDIENCE
            // Called before rtcEngine is set to null, so the engine still receives the volume.
            speakerVolume(VOLUME_MAX)
            rtcEngine?.leaveChannel()
            isInChannel = false  // update RTC state
            rtcEngine = null
            isMuted = false
            // Static destroy of the engine after the field is cleared; the next joinChannel
            // creates a new one.
            RtcEngine.destroy()
            Log.d(TAG, "\u79bb\u5f00\u8bed\u97f3\u9891\u9053\uff0c\u8033\u8fd4\u72b6\u6001\u5df2\u91cd\u7f6e")
        }
    }

    /**
     * Returns the RTC engine
     */
    fun onRtcEngine(): RtcEngine? {
        // Null outside a joined session or when engine creation failed.
        return rtcEngine
    }

    /**
     * Returns the current role
     */
    fun getCurrentRole(): Int {
        return currentRole
    }


    fun refreshToken(rtcToke: String) {
        // An empty token is skipped, and a renewed token reaches only the current engine.
        if (rtcToke != "") rtcEngine?.renewToken(rtcToke)
    }


    companion object {
        private const val TAG = "VoiceRtcHelper"
        /**
         * Matched in updateSpeakerState as the Bluetooth route.
         */
        private const val AUDIO_ROUTE_BLUETOOTH = 5
        private const val AUDIO_ROUTE_USB = 6

        /**
         * EAR_VOLUME_MID equals EAR_VOLUME_MAX, so the default ear volume and the Bluetooth cap
         * are both the maximum, 100.
         */
        const val EAR_VOLUME_MAX = 100
        const val EAR_VOLUME_MID = 100


        /**
         * Speaker and microphone volumes start at VOLUME_MAX, 200, and leaveChannel restores the
         * speaker volume to it.
         */
        const val VOLUME_MAX = 200
        const val VOLUME_MID = 200


        /**
         * Passed to setAINSMode: low-latency aggressive at engine creation, and standard when
         * going on the mic.
         */
        const val AI_NS_MODE_STANDARD = 0        //standard mode
        const val AI_NS_MODE_AGGRESSIVE = 1      //aggressive mode
        const val AI_NS_MODE_LOW_LATENCY_AGGRESS = 2    //low-latency aggressive mode
    }
}
