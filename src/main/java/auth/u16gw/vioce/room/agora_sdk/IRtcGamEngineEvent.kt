/*
 * Builds the Agora IRtcEngineEventHandler for the room. Every callback override packs its
 * arguments into a map with model set to "RTC" and the callback's name under method, then passes
 * that map to logInfo. A few callbacks also write Logcat lines that turn numeric codes into
 * readable labels. Instances come from a lazily created companion singleton, and onHandler returns
 * a new anonymous handler on each call; all of these handlers share the one isHost flag of their
 * enclosing instance. Only onClientRoleChanged and onLeaveChannel change that flag, by posting to
 * the main looper, and isOnHost reads it.
 */
package auth.u16gw.vioce.room.agora_sdk

import android.graphics.Rect
import android.util.Log
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ThreadUtils
import io.agora.rtc2.ClientRoleOptions
import io.agora.rtc2.Constants
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.LocalTranscoderConfiguration
import io.agora.rtc2.UserInfo

/**
 * Holds the host flag and creates SDK event handlers. The constructor is public, so code elsewhere
 * can build more instances. Each of those has its own isHost, separate from the one that instance
 * returns.
 */
class IRtcGamEngineEvent {

    /**
     * Lazy singleton holder. Nothing is created until instance is first read, and after that the
     * same object is handed out.
     */
    companion object {
        private const val TAG = "IRtcGamEngineEvent"
        /**
         * The backing field starts null. The custom getter creates an IRtcGamEngineEvent on the
         * first read, stores it in the field and returns it, so every later read returns that same
         * object.
         */
        private var mInstance: IRtcGamEngineEvent? = null
            get() {
                // Null only before the first access. Once the field is set this branch is skipped
                // for the life of the process.
                if (field == null) {
                    field = IRtcGamEngineEvent()
                }
                return field
            }

        /**
         * Public entry point. The !! cannot throw, because the mInstance getter replaces null with
         * a new object before returning.
         */
        val instance: IRtcGamEngineEvent
            get() {
                return mInstance!!
            }
    }

    /**
     * False until the first onClientRoleChanged has been handled, and again after onLeaveChannel.
     * It is written only inside tasks posted from those callbacks, never directly from an SDK
     * callback.
     */
    private var isHost = false
    /**
     * Returns the value written by the most recent main-looper task. Writes are queued rather than
     * applied inside the SDK callback, so a check made right after a role change is reported can
     * still see the previous value until the queued task runs.
     */
    fun isOnHost(): Boolean {
        return isHost
    }

    /**
     * Shared sink for every callback's map. Keys are strings, but value types are mixed, so a
     * consumer cannot assume one type per key. onError and onJoinChannelSuccess put raw Ints
     * (code, uid, elapsed), while most other callbacks convert numbers with toString first. For
     * example, uid is an Int for onJoinChannelSuccess but the String "12345" for onUserJoined with
     * uid 12345.
     */
    fun logInfo(data: Map<String, Any>) {
    }

    /**
     * Each call allocates a new anonymous handler. The handler keeps no state of its own: handlers
     * from repeated calls are distinct objects, but they read and write the same isHost and call
     * the same logInfo of this instance.
     */
    fun onHandler(): IRtcEngineEventHandler {

        // Anonymous subclass of the SDK's handler. Nested types such as RtcStats, AudioVolumeInfo
        // and LocalAudioStats resolve without imports because they are members of
        // IRtcEngineEventHandler.
        val mRtcEventHandler = object : IRtcEngineEventHandler() {

            // Every error code is written to Logcat at debug level and to logInfo as a raw Int
            // under the key code. Codes 109 and 110 also get an error-level line, whose text names
            // a token problem.
            override fun onError(err: Int) {
                super.onError(err)

                Log.d(TAG, "onError: $err")
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onError",
                        "code" to err
                    )
                )

                // Used as a statement, so no else branch is needed. An unlisted code such as 17
                // adds nothing beyond the two lines above.
                when (err) {
                    109 -> Log.e(TAG, "Token 已过期")

                    110 -> Log.e(TAG, "Token 无效")
                }
            }

            // The channel is coalesced to an empty string, so a null channel arrives as "" here.
            // In callbacks that use toString, a null arrives as the text null instead. uid and
            // elapsed go into the map as Ints, not strings.
            override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
                super.onJoinChannelSuccess(channel, uid, elapsed)
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onJoinChannelSuccess",
                        "channel" to (channel ?: ""),
                        "uid" to uid,
                        "elapsed" to elapsed
                    )
                )
            }

            // Same map shape as onJoinChannelSuccess. The two differ only in the method value, so
            // a consumer tells a first join from a rejoin by that key alone.
            override fun onRejoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
                super.onRejoinChannelSuccess(channel, uid, elapsed)
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onRejoinChannelSuccess",
                        "channel" to (channel ?: ""),
                        "uid" to uid,
                        "elapsed" to elapsed
                    )
                )
            }

            // The whole stats object is serialized with Gson, so the stats value is one JSON
            // string rather than a nested map.
            override fun onLeaveChannel(stats: RtcStats?) {
                super.onLeaveChannel(stats)
                Log.d(TAG, "onLeaveChannel: 当有人离开频道时触发")
                // logInfo runs first, on the thread that delivered the callback. The flag reset
                // below is only queued and takes effect when the main looper reaches it.
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onLeaveChannel",
                        "stats" to GsonUtils.toJson(stats)
                    )
                )
                // The next channel starts as audience, so a later switchRole(true) really switches.
                ThreadUtils.getMainHandler().post { isHost = false }
            }

            // uid and elapsed are converted to decimal strings before being stored, unlike in
            // onJoinChannelSuccess. For example, elapsed 350 arrives as "350".
            override fun onUserJoined(uid: Int, elapsed: Int) {
                super.onUserJoined(uid, elapsed)
                Log.d(TAG, "onLeaveChannel: 当有人加入频道时触发")
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onUserJoined",
                        "uid" to uid.toString(),
                        "elapsed" to elapsed.toString()
                    )
                )
            }

            // reason is stored only as its decimal string and is not mapped to a label, so reason
            // 1 arrives as "1".
            override fun onUserOffline(uid: Int, reason: Int) {
                super.onUserOffline(uid, reason)
                Log.d(TAG, "onLeaveChannel: 当用户网络断开或掉线时触发")
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onUserOffline",
                        "uid" to uid.toString(),
                        "reason" to reason.toString()
                    )
                )
            }

            // The only callback that can set isHost to true. It logs the raw roles, builds
            // readable names for Logcat, and queues the flag update.
            override fun onClientRoleChanged(
                oldRole: Int,
                newRole: Int,
                newRoleOptions: ClientRoleOptions?
            ) {
                super.onClientRoleChanged(oldRole, newRole, newRoleOptions)

                // The role numbers are stored as strings, and newRoleOptions is serialized whole
                // by Gson. The Logcat line at the end prints only one field of those options.
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onClientRoleChanged",
                        "oldRole" to oldRole.toString(),
                        "newRole" to newRole.toString(),
                        "newRoleOptions" to GsonUtils.toJson(newRoleOptions)
                    )
                )


                // 解析旧角色
                val oldRoleName = when (oldRole) {
                    // Role names are for Logcat only, since the map above already holds the raw
                    // numbers. A value n that matches neither constant falls into else, and n
                    // itself is embedded in the printed label.
                    Constants.CLIENT_ROLE_BROADCASTER -> "主播(BROADCASTER)"
                    Constants.CLIENT_ROLE_AUDIENCE -> "观众(AUDIENCE)"
                    else -> "未知($oldRole)"
                }

                // 解析新角色
                val newRoleName = when (newRole) {
                    // Same mapping for the new role, kept separate so that both ends of the switch
                    // are printed.
                    Constants.CLIENT_ROLE_BROADCASTER -> "主播(BROADCASTER)"
                    Constants.CLIENT_ROLE_AUDIENCE -> "观众(AUDIENCE)"
                    else -> "未知($newRole)"
                }


                // The assignment is posted rather than done inline, so every write to isHost
                // happens on the main looper. The test is equality with CLIENT_ROLE_BROADCASTER: a
                // switch to broadcaster yields true, and a switch to audience or to any
                // unrecognized role yields false.
                ThreadUtils.getMainHandler().post {
                    isHost = newRole == Constants.CLIENT_ROLE_BROADCASTER
                }


                // These lines run right after the post is queued. They can print before the posted
                // task has changed isHost.
                Log.d(TAG, "========== 角色切换成功 ==========")
                Log.d(TAG, "旧角色: $oldRoleName")
                Log.d(TAG, "新角色: $newRoleName")
                // The safe call prints null when no options arrive; otherwise it prints the
                // audienceLatencyLevel value.
                Log.d(TAG, "新角色选项: ${newRoleOptions?.audienceLatencyLevel}")
            }

            // Leaves isHost unchanged. After a failed switch, isOnHost keeps reporting the result
            // of the last successful change, or false if none has happened since the last
            // onLeaveChannel or since start.
            override fun onClientRoleChangeFailed(reason: Int, currentRole: Int) {
                super.onClientRoleChangeFailed(reason, currentRole)

                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onClientRoleChangeFailed",
                        "reason" to reason.toString(),
                        "currentRole" to currentRole.toString()
                    )
                )


                // 解析当前角色
                val currentRoleName = when (currentRole) {
                    // Same role-to-label mapping as in onClientRoleChanged, applied to the role
                    // the SDK reports as current after the failure.
                    Constants.CLIENT_ROLE_BROADCASTER -> "主播(BROADCASTER)"
                    Constants.CLIENT_ROLE_AUDIENCE -> "观众(AUDIENCE)"
                    else -> "未知($currentRole)"
                }

                // 解析失败原因
                val reasonDescription = when (reason) {
                    // Reasons 1 to 3 get the labels in these strings. Any other value, for example
                    // 4, prints the unknown label with the raw number. These labels reach Logcat
                    // only; logInfo received the plain decimal string.
                    1 -> "请求超时(REQUEST_TIMEOUT)"
                    2 -> "服务器拒绝(SERVER_REJECTED)"
                    3 -> "内部错误(INTERNAL_ERROR)"
                    else -> "未知原因($reason)"
                }


                Log.e(TAG, "========== 角色切换失败 ==========")
                Log.e(TAG, "当前角色: $currentRoleName")
                Log.e(TAG, "失败原因: $reasonDescription")

            }

            // The token is converted with Kotlin's Any?.toString. A null token therefore reaches
            // logInfo as the text null rather than as a missing key.
            override fun onTokenPrivilegeWillExpire(token: String?) {
                super.onTokenPrivilegeWillExpire(token)
                Log.w(TAG, "⚠️ Token 即将过期，自动刷新")

                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onTokenPrivilegeWillExpire",
                        "token" to token.toString()
                    )
                )
            }

            // Takes no arguments, so the map holds only model and method. The trailing comma
            // inside mapOf is legal Kotlin and adds no entry.
            override fun onRequestToken() {
                super.onRequestToken()
                Log.w(TAG, "🔄 SDK 请求新的 Token")
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onRequestToken",
                    )
                )
            }

            // userAccount is converted with toString rather than ?: "", so a null account is
            // stored as "null", unlike channel in onJoinChannelSuccess.
            override fun onLocalUserRegistered(uid: Int, userAccount: String?) {
                super.onLocalUserRegistered(uid, userAccount)

                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onLocalUserRegistered",
                        "uid" to uid.toString(),
                        "userAccount" to userAccount.toString()
                    )
                )

            }

            // Gson turns the UserInfo into one JSON string. Its fields sit inside that string
            // rather than being spread across the map.
            override fun onUserInfoUpdated(uid: Int, userInfo: UserInfo?) {
                super.onUserInfoUpdated(uid, userInfo)

                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onUserInfoUpdated",
                        "uid" to uid.toString(),
                        "userInfo" to GsonUtils.toJson(userInfo)
                    )
                )

            }

            // state is stored as a raw decimal string with no label mapping.
            override fun onUserStateChanged(uid: Int, state: Int) {
                super.onUserStateChanged(uid, state)

                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onUserStateChanged",
                        "uid" to uid.toString(),
                        "state" to state.toString()
                    )
                )


            }

            // state and reason are stored as decimal strings and also printed to Logcat on every
            // connection change.
            override fun onConnectionStateChanged(state: Int, reason: Int) {
                super.onConnectionStateChanged(state, reason)

                Log.d(TAG, "onConnectionStateChanged: reason $state reason $reason")

                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onConnectionStateChanged",
                        "state" to state.toString(),
                        "reason" to reason.toString()
                    )
                )
            }

            // A no-argument callback, so its map holds only model and method.
            override fun onConnectionInterrupted() {
                super.onConnectionInterrupted()
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onConnectionInterrupted",
                    )
                )
            }

            // Like onConnectionInterrupted, only the method value distinguishes this entry.
            override fun onConnectionLost() {
                super.onConnectionLost()
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onConnectionLost",
                    )
                )
            }

            // Same two-key map. The entry is identified by method alone.
            override fun onConnectionBanned() {
                super.onConnectionBanned()
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onConnectionBanned",
                    )
                )
            }

            // error is stored as a decimal string, with no label mapping and no Logcat line.
            override fun onLicenseValidationFailure(error: Int) {
                super.onLicenseValidationFailure(error)
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onLicenseValidationFailure",
                        "error" to error.toString()
                    )
                )
            }

            // Gson serializes the whole speakers array into one JSON string. totalVolume is also
            // printed to Logcat on every call, and it is the only value from this callback that
            // reaches Logcat.
            override fun onAudioVolumeIndication(
                speakers: Array<out AudioVolumeInfo>?,
                totalVolume: Int
            ) {
                super.onAudioVolumeIndication(speakers, totalVolume)

                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onAudioVolumeIndication",
                        "totalVolume" to totalVolume.toString(),
                        "speakers" to GsonUtils.toJson(speakers)
                    )
                )


                Log.d(TAG, "总音量: $totalVolume")

            }

            // uid is stored as a decimal string.
            override fun onActiveSpeaker(uid: Int) {
                super.onActiveSpeaker(uid)
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onActiveSpeaker",
                        "uid" to uid.toString()
                    )
                )
            }


            // The empty-message @Deprecated marks this override as deprecated like the base member
            // it overrides. This stops the Kotlin compiler from warning that a non-deprecated
            // declaration overrides a deprecated one. The same annotation appears on the other
            // deprecated overrides below.
            @Deprecated("")
            override fun onVideoStopped() {
                super.onVideoStopped()
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onVideoStopped"
                    )
                )
            }

            // The map holds width, height and elapsed as strings. For example, a 720 by 1280 first
            // frame yields "720" and "1280".
            override fun onFirstLocalVideoFrame(
                source: Constants.VideoSourceType?,
                width: Int,
                height: Int,
                elapsed: Int
            ) {
                super.onFirstLocalVideoFrame(source, width, height, elapsed)
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onFirstLocalVideoFrame",
                        "width" to width.toString(),
                        "height" to height.toString(),
                        "elapsed" to elapsed.toString()
                    )
                )
            }

            // source is turned into text with toString, so a null source becomes "null". Other
            // callbacks here serialize the same kind of value with Gson, so the two texts for one
            // source can differ.
            override fun onFirstLocalVideoFramePublished(
                source: Constants.VideoSourceType?,
                elapsed: Int
            ) {
                super.onFirstLocalVideoFramePublished(source, elapsed)
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onFirstLocalVideoFramePublished",
                        "source" to source.toString(),
                        "elapsed" to elapsed.toString()
                    )
                )

            }

            // Deprecated in the base handler. It is logged with the same four keys as
            // onFirstRemoteVideoFrame below, and only the method value differs.
            @Deprecated("")
            override fun onFirstRemoteVideoDecoded(
                uid: Int,
                width: Int,
                height: Int,
                elapsed: Int
            ) {
                super.onFirstRemoteVideoDecoded(uid, width, height, elapsed)
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onFirstRemoteVideoDecoded",
                        "uid" to uid.toString(),
                        "width" to width.toString(),
                        "height" to height.toString(),
                        "elapsed" to elapsed.toString()
                    )
                )
            }

            // uid, width, height and elapsed are all stored as decimal strings.
            override fun onFirstRemoteVideoFrame(
                uid: Int,
                width: Int,
                height: Int,
                elapsed: Int
            ) {
                super.onFirstRemoteVideoFrame(uid, width, height, elapsed)
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onFirstRemoteVideoFrame",
                        "uid" to uid.toString(),
                        "width" to width.toString(),
                        "height" to height.toString(),
                        "elapsed" to elapsed.toString()
                    )
                )
            }

            // Like most overrides from here on, this one does not call super. muted is stored as
            // the text true or false.
            override fun onUserMuteAudio(uid: Int, muted: Boolean) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onUserMuteAudio",
                        "uid" to uid.toString(),
                        "muted" to muted.toString()
                    )
                )
            }

            // Same key layout as onUserMuteAudio. The Boolean muted is stored as "true" or
            // "false".
            override fun onUserMuteVideo(uid: Int, muted: Boolean) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onUserMuteVideo",
                        "uid" to uid.toString(),
                        "muted" to muted.toString()
                    )
                )
            }

            // enabled is stored as "true" or "false" under its own key.
            override fun onUserEnableVideo(uid: Int, enabled: Boolean) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onUserMuteVideo",
                        "uid" to uid.toString(),
                        "enabled" to enabled.toString()
                    )
                )
            }

            // Deprecated in the base handler. uid and enabled are stored as strings.
            @Deprecated("")
            override fun onUserEnableLocalVideo(uid: Int, enabled: Boolean) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onUserEnableLocalVideo",
                        "uid" to uid.toString(),
                        "enabled" to enabled.toString()
                    )
                )
            }

            // All five arguments are stringified. rotation arrives as a string such as "90", and
            // source goes through toString, so null gives "null".
            override fun onVideoSizeChanged(
                source: Constants.VideoSourceType?,
                uid: Int,
                width: Int,
                height: Int,
                rotation: Int
            ) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onVideoSizeChanged",
                        "uid" to uid.toString(),
                        "source" to source.toString(),
                        "width" to width.toString(),
                        "height" to height.toString(),
                        "rotation" to rotation.toString(),
                    )
                )
            }

            // Calls super first, logs the raw values, then builds a readable state name for
            // Logcat.
            override fun onRemoteAudioStateChanged(
                uid: Int,
                state: Int,
                reason: Int,
                elapsed: Int
            ) {
                super.onRemoteAudioStateChanged(uid, state, reason, elapsed)
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onRemoteAudioStateChanged",
                        "uid" to uid.toString(),
                        "state" to state.toString(),
                        "reason" to reason.toString(),
                        "elapsed" to elapsed.toString()

                    )
                )

                // States 0 to 4 get the names listed. Anything else keeps its number, so state 7
                // prints UNKNOWN(7). reason is not mapped and prints as a number.
                val stateStr = when (state) {
                    0 -> "STOPPED"
                    1 -> "STARTING"
                    2 -> "DECODING"
                    3 -> "FROZEN"
                    4 -> "FAILED"
                    else -> "UNKNOWN($state)"
                }

                // uid, the mapped state, and the raw reason and elapsed go into one debug line.
                // The map above keeps the numeric state.
                Log.d(TAG, "远端音频状态[$uid]: $stateStr, 原因: $reason, 耗时: $elapsed")
            }

            // Both ends of the transition are stored, so a consumer can rebuild the sequence of
            // publish states without keeping earlier events. A null channel becomes "null".
            override fun onAudioPublishStateChanged(
                channel: String?,
                oldState: Int,
                newState: Int,
                elapseSinceLastState: Int
            ) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onAudioPublishStateChanged",
                        "channel" to channel.toString(),
                        "oldState" to oldState.toString(),
                        "newState" to newState.toString(),
                        "elapseSinceLastState" to elapseSinceLastState.toString(),
                    )
                )
            }

            // source is serialized with Gson, while channel goes through toString.
            override fun onVideoPublishStateChanged(
                source: Constants.VideoSourceType?,
                channel: String?,
                oldState: Int,
                newState: Int,
                elapseSinceLastState: Int
            ) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onVideoPublishStateChanged",
                        "channel" to channel.toString(),
                        "oldState" to oldState.toString(),
                        "newState" to newState.toString(),
                        "elapseSinceLastState" to elapseSinceLastState.toString(),
                        "source" to GsonUtils.toJson(source),
                    )
                )
            }

            // Records uid and channel alongside both states, all as strings.
            override fun onAudioSubscribeStateChanged(
                channel: String?,
                uid: Int,
                oldState: Int,
                newState: Int,
                elapseSinceLastState: Int
            ) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onAudioSubscribeStateChanged",
                        "uid" to uid.toString(),
                        "channel" to channel.toString(),
                        "oldState" to oldState.toString(),
                        "newState" to newState.toString(),
                        "elapseSinceLastState" to elapseSinceLastState.toString(),
                    )
                )
            }

            // Same keys as onAudioSubscribeStateChanged, so the two are told apart only by method.
            override fun onVideoSubscribeStateChanged(
                channel: String?,
                uid: Int,
                oldState: Int,
                newState: Int,
                elapseSinceLastState: Int
            ) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onVideoSubscribeStateChanged",
                        "uid" to uid.toString(),
                        "channel" to channel.toString(),
                        "oldState" to oldState.toString(),
                        "newState" to newState.toString(),
                        "elapseSinceLastState" to elapseSinceLastState.toString(),
                    )
                )
            }

            // Unlike onRemoteAudioStateChanged, there is no super call and no state label; the
            // values reach logInfo only.
            override fun onRemoteVideoStateChanged(
                uid: Int,
                state: Int,
                reason: Int,
                elapsed: Int
            ) {

                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onRemoteVideoStateChanged",
                        "uid" to uid.toString(),
                        "state" to state.toString(),
                        "reason" to reason.toString(),
                        "elapsed" to elapsed.toString()
                    )
                )
            }

            // The map holds only model, method and state, the last as a decimal string.
            override fun onChannelMediaRelayStateChanged(state: Int, code: Int) {

                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onChannelMediaRelayStateChanged",
                        "state" to state.toString(),
                    )
                )

            }

            // elapsed is stored as a decimal string.
            override fun onFirstLocalAudioFramePublished(elapsed: Int) {

                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onFirstLocalAudioFramePublished",
                        "elapsed" to elapsed.toString()
                    )
                )
            }

            // Records uid and elapsed as strings.
            override fun onFirstRemoteAudioFrame(uid: Int, elapsed: Int) {

                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onFirstRemoteAudioFrame",
                        "uid" to uid.toString(),
                        "elapsed" to elapsed.toString()
                    )
                )

            }

            // Same keys as onFirstRemoteAudioFrame. Only method distinguishes the two.
            override fun onFirstRemoteAudioDecoded(uid: Int, elapsed: Int) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onFirstRemoteAudioDecoded",
                        "uid" to uid.toString(),
                        "elapsed" to elapsed.toString()

                    )
                )
            }

            // isFallbackOrRecover is stored as "true" or "false". The map alone shows which
            // direction occurred.
            override fun onRemoteSubscribeFallbackToAudioOnly(
                uid: Int,
                isFallbackOrRecover: Boolean
            ) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onRemoteSubscribeFallbackToAudioOnly",
                        "uid" to uid.toString(),
                        "isFallbackOrRecover" to isFallbackOrRecover.toString(),
                    )
                )
            }

            // Calls super, stores the raw routing value as a string, then prints a readable label.
            override fun onAudioRouteChanged(routing: Int) {
                super.onAudioRouteChanged(routing)
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onAudioRouteChanged",
                        "routing" to routing.toString()
                    )
                )


                // Values -1 to 4 map to the device labels in these strings. Anything else, for
                // example 9, prints the unknown label with (9). The label is only for Logcat;
                // logInfo received the raw routing string.
                val routeName = when (routing) {
                    -1 -> "默认"
                    0 -> "耳机"
                    1 -> "听筒"
                    2 -> "无线耳机"
                    3 -> "扬声器"
                    4 -> "外放"
                    else -> "未知设备($routing)"
                }

                // The debug line prints both the label and the raw routing number, so unknown
                // values stay traceable.
                Log.d(TAG, "音频路由切换: $routeName (routing=$routing)")
            }


            // Deprecated in the base handler. The map holds only model and method.
            @Deprecated("")
            override fun onCameraReady() {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onCameraReady",
                    )
                )
            }

            // Gson writes an android.graphics.Rect through its public int fields left, top, right
            // and bottom, so the rect value is a JSON object string with those four numbers.
            override fun onCameraFocusAreaChanged(rect: Rect?) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onCameraFocusAreaChanged",
                        "rect" to GsonUtils.toJson(rect),
                    )
                )
            }

            // Serialized with Gson in the same way as the focus area above.
            override fun onCameraExposureAreaChanged(rect: Rect?) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onCameraExposureAreaChanged",
                        "rect" to GsonUtils.toJson(rect)
                    )
                )
            }

            // filePath uses toString, so a null path becomes "null". errCode is stored as a
            // decimal string next to it.
            override fun onSnapshotTaken(
                uid: Int,
                filePath: String?,
                width: Int,
                height: Int,
                errCode: Int
            ) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onSnapshotTaken",
                        "uid" to uid.toString(),
                        "filePath" to filePath.toString(),
                        "width" to width.toString(),
                        "height" to height.toString(),
                        "errCode" to errCode.toString()
                    )
                )
            }

            // Gson turns the whole face array into one JSON string, so an empty array becomes
            // "[]".
            override fun onFacePositionChanged(
                imageWidth: Int,
                imageHeight: Int,
                faceRectArr: Array<out AgoraFacePositionInfo>?
            ) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onFacePositionChanged",
                        "imageWidth" to imageWidth.toString(),
                        "imageHeight" to imageHeight.toString(),
                        "faceRectArr" to GsonUtils.toJson(faceRectArr),
                    )
                )
            }

            // delay and lost are Shorts. toString renders them in decimal just like the Int
            // values.
            override fun onAudioQuality(uid: Int, quality: Int, delay: Short, lost: Short) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onAudioQuality",
                        "uid" to uid.toString(),
                        "quality" to quality.toString(),
                        "delay" to delay.toString(),
                        "lost" to lost.toString()
                    )
                )
            }

            // The full RtcStats object is written as one JSON string per call.
            override fun onRtcStats(stats: RtcStats?) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onRtcStats",
                        "stats" to GsonUtils.toJson(stats),
                    )
                )
            }

            // quality is stored as a decimal string.
            override fun onLastmileQuality(quality: Int) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onLastmileQuality",
                        "quality" to quality.toString()
                    )
                )
            }

            // The serialized probe result is stored under the key quality, the same key
            // onLastmileQuality uses for a plain number. A consumer must check method before
            // reading that value.
            override fun onLastmileProbeResult(result: LastmileProbeResult?) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onLastmileProbeResult",
                        "quality" to GsonUtils.toJson(result),
                    )
                )
            }

            // Uplink and downlink quality for uid are stored as separate string values.
            override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onNetworkQuality",
                        "uid" to uid.toString(),
                        "txQuality" to txQuality.toString(),
                        "rxQuality" to rxQuality.toString(),
                    )
                )
            }

            // Local audio statistics are serialized whole with Gson.
            override fun onLocalAudioStats(stats: LocalAudioStats?) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onLocalAudioStats",
                        "stats" to GsonUtils.toJson(stats),
                    )
                )
            }

            // Both the stats object and the source value are serialized with Gson into separate
            // strings.
            override fun onLocalVideoStats(
                source: Constants.VideoSourceType?,
                stats: LocalVideoStats?
            ) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onLocalVideoStats",
                        "stats" to GsonUtils.toJson(stats),
                        "source" to GsonUtils.toJson(source)
                    )
                )
            }

            // Remote audio statistics are serialized whole with Gson.
            override fun onRemoteAudioStats(stats: RemoteAudioStats?) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onRemoteAudioStats",
                        "stats" to GsonUtils.toJson(stats),
                    )
                )
            }

            // Remote video statistics are serialized whole with Gson.
            override fun onRemoteVideoStats(stats: RemoteVideoStats?) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onRemoteVideoStats",
                        "stats" to GsonUtils.toJson(stats),
                    )
                )
            }

            // Deprecated in the base handler. The sent bitrate and frame rate are stored as
            // decimal strings.
            @Deprecated("")
            override fun onLocalVideoStat(sentBitrate: Int, sentFrameRate: Int) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onLocalVideoStat",
                        "sentBitrate" to sentBitrate.toString(),
                        "sentFrameRate" to sentFrameRate.toString(),
                    )
                )
            }

            // Deprecated in the base handler. All four numbers are stored as strings.
            @Deprecated("")
            override fun onRemoteVideoStat(
                uid: Int,
                delay: Int,
                receivedBitrate: Int,
                receivedFrameRate: Int
            ) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onRemoteVideoStat",
                        "uid" to uid.toString(),
                        "delay" to delay.toString(),
                        "receivedBitrate" to receivedBitrate.toString(),
                        "receivedFrameRate" to receivedFrameRate.toString(),
                    )
                )
            }

            // Deprecated in the base handler. delay, lost and rxKBitRate are stored as strings
            // next to uid.
            @Deprecated("")
            override fun onRemoteAudioTransportStats(
                uid: Int,
                delay: Int,
                lost: Int,
                rxKBitRate: Int
            ) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onRemoteAudioTransportStats",
                        "uid" to uid.toString(),
                        "delay" to delay.toString(),
                        "lost" to lost.toString(),
                        "rxKBitRate" to rxKBitRate.toString(),
                    )
                )
            }

            // Same keys as onRemoteAudioTransportStats. Only method distinguishes them.
            @Deprecated("")
            override fun onRemoteVideoTransportStats(
                uid: Int,
                delay: Int,
                lost: Int,
                rxKBitRate: Int
            ) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onRemoteVideoTransportStats",
                        "uid" to uid.toString(),
                        "delay" to delay.toString(),
                        "lost" to lost.toString(),
                        "rxKBitRate" to rxKBitRate.toString(),
                    )
                )
            }

            // state and reason are stored as decimal strings without labels.
            override fun onAudioMixingStateChanged(state: Int, reason: Int) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onAudioMixingStateChanged",
                        "state" to state.toString(),
                        "reason" to reason.toString(),
                    )
                )
            }

            // position is a Long. toString keeps its full range, so large values are not truncated
            // to Int.
            override fun onAudioMixingPositionChanged(position: Long) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onAudioMixingPositionChanged",
                        "position" to position.toString(),
                    )
                )
            }

            // Deprecated in the base handler. The map holds only model and method.
            @Deprecated("")
            override fun onAudioMixingFinished() {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onAudioMixingFinished",
                    )
                )
            }

            // soundId is stored as a decimal string.
            override fun onAudioEffectFinished(soundId: Int) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onAudioEffectFinished",
                        "soundId" to soundId.toString(),
                    )
                )
            }

            // state and reason are stored as decimal strings.
            override fun onRhythmPlayerStateChanged(state: Int, reason: Int) {

                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onRhythmPlayerStateChanged",
                        "state" to state.toString(),
                        "reason" to reason.toString(),
                    )
                )
            }

            // Calls super, then prints under the literal tag Agora as well as under TAG, and maps
            // both numbers to names.
            override fun onLocalAudioStateChanged(state: Int, reason: Int) {
                super.onLocalAudioStateChanged(state, reason)
                Log.d("Agora", "Local Audio State: $state reason: $reason")

                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onLocalAudioStateChanged",
                        "state" to state.toString(),
                        "reason" to reason.toString(),
                    )
                )


                // States 0 to 3 get fixed names, and anything else prints as UNKNOWN(n). For
                // example, state 6 prints UNKNOWN(6).
                val stateStr = when (state) {
                    0 -> "STOPPED"
                    1 -> "RECORDING"
                    2 -> "ENCODING"
                    3 -> "FAILED"
                    else -> "UNKNOWN($state)"
                }

                // Reasons 0 to 3 get fixed names. For example, state 3 with reason 2 prints FAILED
                // and NO_PERMISSION.
                val reasonStr = when (reason) {
                    0 -> "OK"
                    1 -> "FAILURE"
                    2 -> "NO_PERMISSION"
                    3 -> "DEVICE_BUSY"
                    else -> "UNKNOWN($reason)"
                }
                // Only Logcat receives the mapped names. The map passed to logInfo above keeps the
                // raw numbers.
                Log.d(TAG, "本地音频状态: $stateStr, 原因: $reasonStr")
            }

            // state and reason are stored as strings, and source is serialized with Gson.
            override fun onLocalVideoStateChanged(
                source: Constants.VideoSourceType?,
                state: Int,
                reason: Int
            ) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onLocalVideoStateChanged",
                        "state" to state.toString(),
                        "reason" to reason.toString(),
                        "source" to GsonUtils.toJson(source)
                    )
                )
            }

            // event is stored as a string, and source is serialized with Gson.
            override fun onLocalVideoEvent(source: Constants.VideoSourceType?, event: Int) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onLocalVideoEvent",
                        "event" to event.toString(),
                        "source" to GsonUtils.toJson(source)
                    )
                )
            }

            // url goes through toString, so a null url becomes "null".
            override fun onRtmpStreamingStateChanged(url: String?, state: Int, reason: Int) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onRtmpStreamingStateChanged",
                        "url" to url.toString(),
                        "state" to state.toString(),
                        "reason" to reason.toString(),
                    )
                )
            }

            // url and event are stored as strings.
            override fun onRtmpStreamingEvent(url: String?, event: Int) {

                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onRtmpStreamingEvent",
                        "url" to url.toString(),
                        "event" to event.toString(),
                    )
                )
            }

            // A no-argument callback, so the map holds only model and method.
            override fun onTranscodingUpdated() {


                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onTranscodingUpdated",
                    )
                )
            }

            // Gson writes a ByteArray as a JSON array of numbers, so a three-byte payload becomes
            // a three-element list inside the data string.
            override fun onStreamMessage(uid: Int, streamId: Int, data: ByteArray?) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onStreamMessage",
                        "uid" to uid.toString(),
                        "data" to GsonUtils.toJson(data),
                    )
                )
            }

            // All five numbers are stored as decimal strings.
            override fun onStreamMessageError(
                uid: Int,
                streamId: Int,
                error: Int,
                missed: Int,
                cached: Int
            ) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onStreamMessageError",
                        "uid" to uid.toString(),
                        "streamId" to streamId.toString(),
                        "error" to error.toString(),
                        "missed" to missed.toString(),
                        "cached" to cached.toString(),
                    )
                )
            }

            // type is stored as a string, and data is stored as a JSON number array.
            override fun onRdtMessage(uid: Int, type: Int, data: ByteArray?) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onRdtMessage",
                        "uid" to uid.toString(),
                        "type" to type.toString(),
                        "data" to GsonUtils.toJson(data),
                    )
                )
            }

            // uid and state are stored as decimal strings.
            override fun onRdtStateChanged(uid: Int, state: Int) {

                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onRdtStateChanged",
                        "uid" to uid.toString(),
                        "state" to state.toString(),
                    )
                )
            }

            // The payload is stored as a JSON number array under the key state.
            override fun onMediaControlMessage(uid: Int, data: ByteArray?) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onMediaControlMessage",
                        "uid" to uid.toString(),
                        "state" to GsonUtils.toJson(data),
                    )
                )
            }

            // A no-argument callback; only method identifies it.
            override fun onMediaEngineLoadSuccess() {

                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onMediaEngineLoadSuccess",
                    )
                )
            }

            // A no-argument callback; only method identifies it.
            override fun onMediaEngineStartCallSuccess() {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onMediaEngineStartCallSuccess",
                    )
                )
            }

            // type is stored as a decimal string.
            override fun onNetworkTypeChanged(type: Int) {

                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onNetworkTypeChanged",
                        "type" to type.toString(),
                    )
                )
            }

            // A no-argument callback; only method identifies it.
            override fun onIntraRequestReceived() {


                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onIntraRequestReceived",
                    )
                )
            }

            // The uplink info object is serialized whole with Gson.
            override fun onUplinkNetworkInfoUpdated(info: UplinkNetworkInfo?) {

                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onUplinkNetworkInfoUpdated",
                        "info" to GsonUtils.toJson(info),
                    )
                )
            }

            // errorType is stored as a decimal string.
            override fun onEncryptionError(errorType: Int) {

                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onEncryptionError",
                        "errorType" to errorType.toString(),
                    )
                )
            }

            // permission is stored as a decimal string.
            override fun onPermissionError(permission: Int) {

                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onPermissionError",
                        "permission" to permission.toString(),
                    )
                )
            }

            // Same key as onPermissionError. method tells a grant from a denial.
            override fun onPermissionGranted(permission: Int) {

                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onPermissionGranted",
                        "permission" to permission.toString(),
                    )
                )

            }

            // success is stored as "true" or "false", and requestId goes through toString, so null
            // becomes "null".
            override fun onUploadLogResult(requestId: String?, success: Boolean, reason: Int) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onUploadLogResult",
                        "requestId" to requestId.toString(),
                        "success" to success.toString(),
                        "reason" to reason.toString(),
                    )
                )
            }

            // result is stored as a decimal string.
            override fun onContentInspectResult(result: Int) {

                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onContentInspectResult",
                        "result" to result.toString(),
                    )
                )
            }

            // The map holds uid, proxyType, localProxyIp and elapsed. A null localProxyIp becomes
            // "null".
            override fun onProxyConnected(
                channel: String?,
                uid: Int,
                proxyType: Int,
                localProxyIp: String?,
                elapsed: Int
            ) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onProxyConnected",
                        "uid" to uid.toString(),
                        "proxyType" to proxyType.toString(),
                        "localProxyIp" to localProxyIp.toString(),
                        "elapsed" to elapsed.toString(),
                    )
                )
            }

            // currentEvent?.name yields null when the event is null, and toString on that null
            // gives "null". Otherwise the enum constant's name is stored.
            override fun onVideoRenderingTracingResult(
                uid: Int,
                currentEvent: Constants.MEDIA_TRACE_EVENT?,
                tracingInfo: VideoRenderingTracingInfo?
            ) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onVideoRenderingTracingResult",
                        "uid" to uid.toString(),
                        "currentEvent" to currentEvent?.name.toString(),
                        "tracingInfo" to GsonUtils.toJson(tracingInfo),
                    )
                )
            }

            // stream is serialized with Gson, and error is stored as a decimal string.
            override fun onLocalVideoTranscoderError(
                stream: LocalTranscoderConfiguration.TranscodingVideoStream?,
                error: Int
            ) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onLocalVideoTranscoderError",
                        "stream" to GsonUtils.toJson(stream),
                        "error" to error.toString(),
                    )
                )
            }

            // The layout info object is serialized whole with Gson.
            override fun onTranscodedStreamLayoutInfo(uid: Int, info: VideoLayoutInfo?) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onTranscodedStreamLayoutInfo",
                        "uid" to uid.toString(),
                        "info" to GsonUtils.toJson(info),
                    )
                )
            }

            // The metadata bytes are stored as a JSON number array under the key info.
            override fun onAudioMetadataReceived(uid: Int, data: ByteArray?) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onAudioMetadataReceived",
                        "uid" to uid.toString(),
                        "info" to GsonUtils.toJson(data),
                    )
                )
            }

            // Multipath statistics are serialized whole with Gson.
            override fun onMultipathStats(stats: MultipathStats?) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onMultipathStats",
                        "stats" to GsonUtils.toJson(stats),
                    )
                )
            }

            // code is an enum serialized with Gson, while the token is stored as plain text via
            // toString.
            override fun onRenewTokenResult(
                token: String?,
                code: Constants.RenewTokenErrorCode?
            ) {
                logInfo(
                    mapOf(
                        "model" to "RTC",
                        "method" to "onRenewTokenResult",
                        "token" to token.toString(),
                        "code" to GsonUtils.toJson(code),
                    )
                )
            }

        }

        // Returned to the caller. Nothing in this class registers the handler with an engine.
        return mRtcEventHandler
    }

}
