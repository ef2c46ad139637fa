// Stand-in for Agora RTC's io.agora.rtc2 API (a device and a cloud service that can't run here): a
// plain in-process stand-in. The event handler: every callback the SDK overrides, each empty; the
// stand-in engine (RtcEngine) calls those a voice room needs on the main Looper.
package io.agora.rtc2;

import android.graphics.Rect;

/**
 * Every callback defaults to doing nothing, so a subclass overrides only the events it handles;
 * the nested classes are the payload types those callbacks carry, and only RtcStats and
 * AudioVolumeInfo hold any fields.
 */
public abstract class IRtcEngineEventHandler {

    /**
     * Only totalDuration and users exist here; Agora's RtcStats also reports byte counts, bitrates
     * and CPU use, which this stub cannot supply.
     */
    public static class RtcStats {
        public int totalDuration; // seconds in the channel
        public int users;         // users in the channel, oneself included
    }

    public static class AudioVolumeInfo {
        public int uid;           // 0 for the local user
        public int volume;        // 0..255
        public int vad;           // 1 when the local user speaks
        public double voicePitch;
    }

    /**
     * This class and the other stats and info classes after it are empty here, whereas Agora's
     * carry fields such as bitrates, sample rates and network figures. Code that reads those
     * fields will not compile against this stub.
     */
    public static class LocalAudioStats {
    }

    public static class RemoteAudioStats {
    }

    public static class LocalVideoStats {
    }

    public static class RemoteVideoStats {
    }

    public static class AgoraFacePositionInfo {
    }

    public static class LastmileProbeResult {
    }

    public static class UplinkNetworkInfo {
    }

    public static class VideoRenderingTracingInfo {
    }

    public static class VideoLayoutInfo {
    }

    public static class MultipathStats {
    }

    public void onError(int err) {}
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {}
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {}
    public void onLeaveChannel(RtcStats stats) {}
    public void onUserJoined(int uid, int elapsed) {}
    public void onUserOffline(int uid, int reason) {}
    public void onClientRoleChanged(int oldRole, int newRole, ClientRoleOptions newRoleOptions) {}
    public void onClientRoleChangeFailed(int reason, int currentRole) {}
    public void onTokenPrivilegeWillExpire(String token) {}
    public void onRequestToken() {}
    public void onLocalUserRegistered(int uid, String userAccount) {}
    public void onUserInfoUpdated(int uid, UserInfo userInfo) {}
    public void onUserStateChanged(int uid, int state) {}
    public void onConnectionStateChanged(int state, int reason) {}
    public void onConnectionInterrupted() {}
    public void onConnectionLost() {}
    public void onConnectionBanned() {}
    public void onLicenseValidationFailure(int error) {}
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {}
    public void onActiveSpeaker(int uid) {}
    public void onVideoStopped() {}
    public void onFirstLocalVideoFrame(Constants.VideoSourceType source, int width, int height,
            int elapsed) {}
    public void onFirstLocalVideoFramePublished(Constants.VideoSourceType source, int elapsed) {}
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {}
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {}
    public void onUserMuteAudio(int uid, boolean muted) {}
    public void onUserMuteVideo(int uid, boolean muted) {}
    public void onUserEnableVideo(int uid, boolean enabled) {}
    public void onUserEnableLocalVideo(int uid, boolean enabled) {}
    public void onVideoSizeChanged(Constants.VideoSourceType source, int uid, int width,
            int height, int rotation) {}
    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {}
    public void onAudioPublishStateChanged(String channel, int oldState, int newState,
            int elapseSinceLastState) {}
    public void onVideoPublishStateChanged(Constants.VideoSourceType source, String channel,
            int oldState, int newState, int elapseSinceLastState) {}
    public void onAudioSubscribeStateChanged(String channel, int uid, int oldState, int newState,
            int elapseSinceLastState) {}
    public void onVideoSubscribeStateChanged(String channel, int uid, int oldState, int newState,
            int elapseSinceLastState) {}
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {}
    public void onChannelMediaRelayStateChanged(int state, int code) {}
    public void onFirstLocalAudioFramePublished(int elapsed) {}
    public void onFirstRemoteAudioFrame(int uid, int elapsed) {}
    public void onFirstRemoteAudioDecoded(int uid, int elapsed) {}
    public void onRemoteSubscribeFallbackToAudioOnly(int uid, boolean isFallbackOrRecover) {}
    public void onAudioRouteChanged(int routing) {}
    public void onCameraReady() {}
    public void onCameraFocusAreaChanged(Rect rect) {}
    public void onCameraExposureAreaChanged(Rect rect) {}
    public void onSnapshotTaken(int uid, String filePath, int width, int height, int errCode) {}
    public void onFacePositionChanged(int imageWidth, int imageHeight,
            AgoraFacePositionInfo[] faceRectArr) {}
    public void onAudioQuality(int uid, int quality, short delay, short lost) {}
    public void onRtcStats(RtcStats stats) {}
    public void onLastmileQuality(int quality) {}
    public void onLastmileProbeResult(LastmileProbeResult result) {}
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {}
    public void onLocalAudioStats(LocalAudioStats stats) {}
    public void onLocalVideoStats(Constants.VideoSourceType source, LocalVideoStats stats) {}
    public void onRemoteAudioStats(RemoteAudioStats stats) {}
    public void onRemoteVideoStats(RemoteVideoStats stats) {}
    public void onLocalVideoStat(int sentBitrate, int sentFrameRate) {}
    public void onRemoteVideoStat(int uid, int delay, int receivedBitrate, int receivedFrameRate) {}
    public void onRemoteAudioTransportStats(int uid, int delay, int lost, int rxKBitRate) {}
    public void onRemoteVideoTransportStats(int uid, int delay, int lost, int rxKBitRate) {}
    public void onAudioMixingStateChanged(int state, int reason) {}
    public void onAudioMixingPositionChanged(long position) {}
    public void onAudioMixingFinished() {}
    public void onAudioEffectFinished(int soundId) {}
    public void onRhythmPlayerStateChanged(int state, int reason) {}
    public void onLocalAudioStateChanged(int state, int reason) {}
    public void onLocalVideoStateChanged(Constants.VideoSourceType source, int state, int reason) {}
    public void onLocalVideoEvent(Constants.VideoSourceType source, int event) {}
    public void onRtmpStreamingStateChanged(String url, int state, int reason) {}
    public void onRtmpStreamingEvent(String url, int event) {}
    public void onTranscodingUpdated() {}
    public void onStreamMessage(int uid, int streamId, byte[] data) {}
    public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {}
    public void onRdtMessage(int uid, int type, byte[] data) {}
    public void onRdtStateChanged(int uid, int state) {}
    public void onMediaControlMessage(int uid, byte[] data) {}
    public void onMediaEngineLoadSuccess() {}
    public void onMediaEngineStartCallSuccess() {}
    public void onNetworkTypeChanged(int type) {}
    public void onIntraRequestReceived() {}
    public void onUplinkNetworkInfoUpdated(UplinkNetworkInfo info) {}
    public void onEncryptionError(int errorType) {}
    public void onPermissionError(int permission) {}
    public void onPermissionGranted(int permission) {}
    public void onUploadLogResult(String requestId, boolean success, int reason) {}
    public void onContentInspectResult(int result) {}
    public void onProxyConnected(String channel, int uid, int proxyType, String localProxyIp,
            int elapsed) {}
    public void onVideoRenderingTracingResult(int uid, Constants.MEDIA_TRACE_EVENT currentEvent,
            VideoRenderingTracingInfo tracingInfo) {}

               public void onLocalVideoTranscoderError(
            LocalTranscoderConfiguration.TranscodingVideoStream stream, int error) {}
    public void onTranscodedStreamLayoutInfo(int uid, VideoLayoutInfo info) {}
    public void onAudioMetadataReceived(int uid, byte[] data) {}
    public void onMultipathStats(MultipathStats stats) {}
    public void onRenewTokenResult(String token, Constants.RenewTokenErrorCode code) {}
}

