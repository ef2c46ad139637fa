// Stand-in for Agora RTC's io.agora.rtc2 API (a device and a cloud service that can't run here): a
// plain in-process stand-in that lets the voice-room code run. No audio, no network, no native code.
// One engine at a time (create returns it until destroy). Every callback reaches the config's
// handler and then each added handler, on the main Looper, in the order the calls were made:
//   joinChannel  -> onConnectionStateChanged(CONNECTING), onConnectionStateChanged(CONNECTED),
//                   onJoinChannelSuccess(channel, uid, elapsed); an empty app id (-101), an empty
//                   channel (-2) or a second join (-17) returns the engine's error code instead;
//                   uid 0 gets a random uid, as the engine gives
//   leaveChannel -> onConnectionStateChanged(DISCONNECTED, LEAVE_CHANNEL), onLeaveChannel(stats)
//   setClientRole / updateChannelMediaOptions in a channel -> onClientRoleChanged(old, new, options)
//   enableAudioVolumeIndication -> every interval while in the channel, onAudioVolumeIndication
//                   for the local user (uid 0): recording volume * 255 / 400 (63 at the default
//                   100) while a broadcaster with local audio on and unmuted, else 0
//   renewToken   -> onRenewTokenResult(token, RENEW_TOKEN_SUCCESS)
// destroy stops the volume reports; callbacks already posted are still delivered.
// For tests and the backend stand-in, the other users of the current channel (each returns false
// when no engine is in a channel, or the user is already in / not in it):
//   RtcEngine.simulateUserJoined(int uid)                -> onUserJoined(uid, elapsed)
//   RtcEngine.simulateUserOffline(int uid, int reason)   -> onUserOffline(uid, reason)
//   RtcEngine.simulateConnectionStateChanged(int state, int reason) -> onConnectionStateChanged
package io.agora.rtc2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class RtcEngine {
    private static RtcEngine instance;

    private interface Event {
        void on(IRtcEngineEventHandler handler);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<IRtcEngineEventHandler> handlers = new CopyOnWriteArrayList<>();
    private final String appId;
    private final Set<Integer> remoteUsers = new LinkedHashSet<>();
    private final Runnable volumeTick = this::reportVolume;
    private boolean destroyed;
    private String channel;             // null while not in a channel
    private int uid;
    private long joinedAt;
    private int role = Constants.CLIENT_ROLE_AUDIENCE;
    private boolean localAudio = true;
    private boolean localMuted;
    private int recordingVolume = 100;  // 0..400, 100 is the captured level
    private int volumeInterval;         // ms; 0 = no volume reports
    private boolean reportVad;

    private RtcEngine(RtcEngineConfig config) {
        appId = config.mAppId;
        if (config.mEventHandler != null) handlers.add(config.mEventHandler);
    }

    public static synchronized RtcEngine create(RtcEngineConfig config) {
        if (instance == null) instance = new RtcEngine(config);
        return instance;
    }

    public static synchronized void destroy() {
        if (instance == null) return;
        synchronized (instance) {
            instance.destroyed = true;
            instance.channel = null;
            instance.main.removeCallbacks(instance.volumeTick);
        }
        instance = null;
    }

    public void addHandler(IRtcEngineEventHandler handler) {
        if (handler != null && !handlers.contains(handler)) handlers.add(handler);
    }

    public synchronized int joinChannel(String token, String channelId, int uid,
            ChannelMediaOptions options) {
        if (destroyed) return -Constants.ERR_NOT_INITIALIZED;
        if (TextUtils.isEmpty(appId)) return -Constants.ERR_INVALID_APP_ID;
        if (TextUtils.isEmpty(channelId)) return -Constants.ERR_INVALID_ARGUMENT;
        if (channel != null) return -Constants.ERR_JOIN_CHANNEL_REJECTED;
        if (options != null && options.clientRoleType != null) role = options.clientRoleType;
        channel = channelId;
        this.uid = uid != 0 ? uid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        joinedAt = SystemClock.elapsedRealtime();
        remoteUsers.clear();
        final String joined = channel;
        final int self = this.uid;
        post(h -> h.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTING,
                Constants.CONNECTION_CHANGED_CONNECTING));
        post(h -> h.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTED,
                Constants.CONNECTION_CHANGED_JOIN_SUCCESS));
        post(h -> h.onJoinChannelSuccess(joined, self, elapsed()));
        restartVolumeReports();
        return 0;
    }

    public synchronized int leaveChannel() {
        if (channel == null) return 0;
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = elapsed() / 1000;
        stats.users = remoteUsers.size() + 1;
        channel = null;
        remoteUsers.clear();
        main.removeCallbacks(volumeTick);
        post(h -> h.onConnectionStateChanged(Constants.CONNECTION_STATE_DISCONNECTED,
                Constants.CONNECTION_CHANGED_LEAVE_CHANNEL));
        post(h -> h.onLeaveChannel(stats));
        return 0;
    }

    public synchronized int setClientRole(int role) {
        if (role != Constants.CLIENT_ROLE_BROADCASTER && role != Constants.CLIENT_ROLE_AUDIENCE) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        final int old = this.role;
        this.role = role;
        if (channel != null && old != role) {
            post(h -> h.onClientRoleChanged(old, role, new ClientRoleOptions()));
        }
        return 0;
    }

    public synchronized int updateChannelMediaOptions(ChannelMediaOptions options) {
        if (options != null && options.clientRoleType != null) {
            return setClientRole(options.clientRoleType);
        }
        return 0;
    }

    public synchronized int renewToken(String token) {
        if (TextUtils.isEmpty(token)) return -Constants.ERR_INVALID_ARGUMENT;
        if (channel != null) {
            post(h -> h.onRenewTokenResult(token, Constants.RenewTokenErrorCode.RENEW_TOKEN_SUCCESS));
        }
        return 0;
    }

    public synchronized int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        volumeInterval = Math.max(interval, 0);
        this.reportVad = reportVad;
        restartVolumeReports();
        return 0;
    }

    public synchronized int muteLocalAudioStream(boolean muted) {
        localMuted = muted;
        return 0;
    }

    public synchronized int enableLocalAudio(boolean enabled) {
        localAudio = enabled;
        return 0;
    }

    public synchronized int adjustRecordingSignalVolume(int volume) {
        if (volume < 0 || volume > 400) return -Constants.ERR_INVALID_ARGUMENT;
        recordingVolume = volume;
        return 0;
    }

    public synchronized int adjustPlaybackSignalVolume(int volume) {
        return volume < 0 || volume > 400 ? -Constants.ERR_INVALID_ARGUMENT : 0;
    }

    // Settings with nothing to act on here: accepted.
    public int enableAudio() { return 0; }
    public int setCloudProxy(int proxyType) { return 0; }
    public int setAudioProfile(int profile, int scenario) { return 0; }
    public int setAINSMode(boolean enabled, int mode) { return 0; }
    public int setParameters(String parameters) { return 0; }
    public int adjustAudioMixingPlayoutVolume(int volume) { return 0; }
    public int adjustAudioMixingPublishVolume(int volume) { return 0; }
    public int setEnableSpeakerphone(boolean enabled) { return 0; }
    public int enableInEarMonitoring(boolean enabled) { return 0; }
    public int setInEarMonitoringVolume(int volume) { return 0; }
    public int setVoiceConversionPreset(int preset) { return 0; }

    // There is no microphone to record from.
    public int startAudioRecording(String filePath, int quality) {
        return -Constants.ERR_NOT_SUPPORTED;
    }

    public int stopAudioRecording() { return 0; }

    public static boolean simulateUserJoined(int uid) {
        RtcEngine engine = current();
        if (engine == null) return false;
        synchronized (engine) {
            if (engine.channel == null || uid == engine.uid || !engine.remoteUsers.add(uid)) {
                return false;
            }
            final int elapsed = engine.elapsed();
            engine.post(h -> h.onUserJoined(uid, elapsed));
            return true;
        }
    }

    public static boolean simulateUserOffline(int uid, int reason) {
        RtcEngine engine = current();
        if (engine == null) return false;
        synchronized (engine) {
            if (engine.channel == null || !engine.remoteUsers.remove(uid)) return false;
            engine.post(h -> h.onUserOffline(uid, reason));
            return true;
        }
    }

    public static boolean simulateConnectionStateChanged(int state, int reason) {
        RtcEngine engine = current();
        if (engine == null) return false;
        synchronized (engine) {
            if (engine.channel == null) return false;
            engine.post(h -> h.onConnectionStateChanged(state, reason));
            return true;
        }
    }

    private static synchronized RtcEngine current() {
        return instance;
    }

    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - joinedAt);
    }

    private void post(Event event) {
        main.post(() -> {
            for (IRtcEngineEventHandler h : handlers) event.on(h);
        });
    }

    private void restartVolumeReports() {
        main.removeCallbacks(volumeTick);
        if (channel != null && volumeInterval > 0) main.postDelayed(volumeTick, volumeInterval);
    }

    private void reportVolume() {
        final IRtcEngineEventHandler.AudioVolumeInfo local = new IRtcEngineEventHandler.AudioVolumeInfo();
        synchronized (this) {
            if (channel == null || volumeInterval <= 0) return;
            boolean speaking = role == Constants.CLIENT_ROLE_BROADCASTER && localAudio && !localMuted;
            local.volume = speaking ? Math.min(255, recordingVolume * 255 / 400) : 0;
            local.vad = reportVad && speaking ? 1 : 0;
            main.postDelayed(volumeTick, volumeInterval);
        }
        for (IRtcEngineEventHandler h : handlers) {
            h.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[]{local}, local.volume);
        }
    }
}
