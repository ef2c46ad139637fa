/*
 * Connects the voice-room foreground service to a chat group on the Tencent IM SDK. enterRoom
 * first checks that GameIm is ready, then registers group and message listeners, queries whether
 * the group exists, creates it if needed and joins it. Each query, create or join reports through
 * a callback posted to the main handler. A failed step dispatches a roomJoinError event whose
 * action retries that step. The listeners pass new messages to the service's message handler and
 * member enter or leave events to VoiceRoomDataEvent. currentRoomId, roomName and the two join
 * flags are shared by all these methods, and leaveGroup clears them and detaches every listener.
 */
package auth.u16gw.vioce.room.service.event

import android.util.Log

import auth.u16gw.com.R
import auth.u16gw.im.GameIm
import auth.u16gw.im.GameImListener
import auth.u16gw.vioce.room.service.VoiceRoomForegroundService
import auth.u16gw.vioce.room.service.event.model.ServiceOnlineUsersEvent
import auth.u16gw.vioce.room.service.event.model.VoiceRoomDataEvent

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.example.myims.ImMsg
import com.example.myims.ImUserSigExpired
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo
import com.tencent.imsdk.v2.V2TIMGroupInfoResult
import com.tencent.imsdk.v2.V2TIMGroupListener
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageExtension
import com.tencent.imsdk.v2.V2TIMMessageReactionChangeInfo
import com.tencent.imsdk.v2.V2TIMMessageReceipt
import com.tencent.imsdk.v2.V2TIMTopicInfo
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback

class IMServiceEvent : ServiceEvent{

    companion object 
    {
        private const val TAG = "IMServiceEvent"
    }

    /**
     * Set to true only on the main thread, after joinGroup succeeds or reports error code 10013.
     * Once set, enterRoom calls success() at once and joinGroup skips the SDK call. Only
     * leaveGroup clears it.
     */
    private var isJoinIm = false
    /**
     * Guards against a second enterRoom while a query, create or join is still pending. Every
     * failure branch and leaveGroup reset it. A call that arrives while it is set returns without
     * calling success.
     */
    private var isJoiningIm = false
    /**
     * Kept so that addGroupListener and leaveGroup can remove the exact instance registered with
     * V2TIMManager; null while no room is entered.
     */
    private var mTenantGroupListener: TenantGroupListener? = null
    private var mTenantMsgListener: TenantMsgListener? = null

    /**
     * Holds the service reference behind getService and updateService, which both delegate to it.
     */
    private val serviceEventImpl = ServiceEventImpl()
    /**
     * Used as the IM group ID by queryGroup, createGroup and joinGroup. While it is empty, each of
     * those three fails at once with "groupId is empty" and never calls the SDK.
     */
    private var currentRoomId = ""
    /**
     * Passed as the group name when creating the group and as the join message when joining it.
     */
    private var roomName = ""

    /**
     * Apart from logging, only onRecvNewMessage acts on a message; the other overrides just record
     * the event through logIM.
     */
    private inner class TenantMsgListener : V2TIMAdvancedMsgListener() {

        override fun onRecvNewMessage(msg: V2TIMMessage?) {
            super.onRecvNewMessage(msg)
            logIM("onRecvNewMessage", "msg" to msg)
            // The SDK callback thread is left here, so handleMsg always runs on the main thread.
            ThreadUtils.getMainHandler().post {
                onNewMsg(msg)
            }
        }

        override fun onRecvMessageModified(msg: V2TIMMessage?) {
            super.onRecvMessageModified(msg)
            logIM("onRecvMessageModified", "msg" to msg)
        }

        override fun onRecvMessageReadReceipts(receiptList: List<V2TIMMessageReceipt>?) {
            logIM("onRecvMessageReadReceipts", "receiptList" to receiptList)
        }

        override fun onRecvC2CReadReceipt(receiptList: List<V2TIMMessageReceipt>?) {
            logIM("onRecvC2CReadReceipt", "receiptList" to receiptList)

        }

        override fun onRecvMessageRevoked(msgID: String?, operateUser: V2TIMUserFullInfo?, reason: String?) {
            logIM("onRecvMessageRevoked", "msgID" to msgID, "operateUser" to operateUser)
        }

        override fun onRecvMessageExtensionsChanged(msgID: String?, extensions: List<V2TIMMessageExtension>?) {
            logIM("onRecvMessageExtensionsChanged", "msgID" to msgID, "extensions" to extensions)
        }

        override fun onRecvMessageExtensionsDeleted(msgID: String?, extensionKeys: List<String>?) {
            logIM("onRecvMessageExtensionsDeleted", "msgID" to msgID, "extensionKeys" to extensionKeys)
        }

        override fun onRecvMessageReactionsChanged(changeInfos: List<V2TIMMessageReactionChangeInfo>?) {
            logIM("onRecvMessageReactionsChanged", "changeInfos" to changeInfos)
        }

        @Deprecated("")
        override fun onRecvMessageRevoked(msgID: String?) {
            logIM("onRecvMessageRevoked", "msgID" to msgID)
        }

        override fun onGroupMessagePinned(groupID: String?, message: V2TIMMessage?, isPinned: Boolean, opUser: V2TIMGroupMemberInfo?) {
            logIM("onGroupMessagePinned", "groupID" to groupID, "message" to message, "isPinned" to isPinned, "opUser" to opUser)
        }
    }

    /**
     * Only onMemberEnter and onMemberLeave forward anything. Neither compares groupID with
     * currentRoomId, so events from any group this listener receives are forwarded.
     */
    private inner class TenantGroupListener : V2TIMGroupListener() {

        override fun onGroupCreated(groupID: String?) {
            super.onGroupCreated(groupID)
            logIM("onGroupCreated", "groupID" to groupID)
            Log.d(TAG, "onGroupCreated: $groupID")
        }

        override fun onGroupDismissed(groupID: String?, opUser: V2TIMGroupMemberInfo?) {
            super.onGroupDismissed(groupID, opUser)
            logIM("onGroupDismissed", "groupID" to groupID, "opUser" to opUser)
            Log.d(TAG, "onGroupDismissed: $groupID by ${opUser?.userID}")
            if (groupID == currentRoomId) {
            }
        }

        override fun onGroupRecycled(groupID: String?, opUser: V2TIMGroupMemberInfo?) {
            super.onGroupRecycled(groupID, opUser)
            logIM("onGroupRecycled", "groupID" to groupID, "opUser" to opUser)
            Log.d(TAG, "onGroupRecycled: $groupID")
        }

        override fun onMemberEnter(groupID: String?, memberList: MutableList<V2TIMGroupMemberInfo>?) {
            super.onMemberEnter(groupID, memberList)
            logIM("onMemberEnter", "groupID" to groupID, "memberList" to memberList)
            Log.d(TAG, "onMemberEnter: $groupID, count=${memberList?.size}")

            // Null members and null user IDs are dropped. If nothing remains, no event is posted,
            // so an empty or null memberList sends nothing.
            val userIds = memberList?.mapNotNull { it?.userID } ?: emptyList()
            if (userIds.isNotEmpty()) {
                ThreadUtils.getMainHandler().post {
                    onUserOnLine(ServiceOnlineUsersEvent(userIds.toMutableList()))
                }
            }
        }

        override fun onMemberLeave(groupID: String?, member: V2TIMGroupMemberInfo?) {
            super.onMemberLeave(groupID, member)
            logIM("onMemberLeave", "groupID" to groupID, "member" to member)
            // A null member or a null userID gives a one-element list holding an empty string, and
            // the event is still posted.
            val list = mutableListOf(member?.userID ?: "")
            ThreadUtils.getMainHandler().post {
                onUserOnLine(ServiceOnlineUsersEvent(list))
            }
            Log.d(TAG, "onMemberLeave: $groupID, userID=${member?.userID}")
        }

        override fun onMemberInvited(groupID: String?, opUser: V2TIMGroupMemberInfo?, memberList: MutableList<V2TIMGroupMemberInfo>?) {
            super.onMemberInvited(groupID, opUser, memberList)
            logIM("onMemberInvited", "groupID" to groupID, "opUser" to opUser, "memberList" to memberList)
            Log.d(TAG, "onMemberInvited: $groupID")
        }

        override fun onMemberKicked(groupID: String?, opUser: V2TIMGroupMemberInfo?, memberList: MutableList<V2TIMGroupMemberInfo>?) {
            super.onMemberKicked(groupID, opUser, memberList)
            logIM("onMemberKicked", "groupID" to groupID, "opUser" to opUser, "memberList" to memberList)
            Log.d(TAG, "onMemberKicked: $groupID")
            if (memberList?.any { it?.userID == V2TIMManager.getInstance().loginUser } == true) {
            }
        }

        override fun onGroupInfoChanged(groupID: String?, changeInfos: MutableList<V2TIMGroupChangeInfo>?) {
            super.onGroupInfoChanged(groupID, changeInfos)
            logIM("onGroupInfoChanged", "groupID" to groupID, "changeInfos" to changeInfos)
            Log.d(TAG, "onGroupInfoChanged: $groupID")
        }

        override fun onAllGroupMembersMuted(groupID: String?, isMute: Boolean) {
            logIM("onAllGroupMembersMuted", "groupID" to groupID, "isMute" to isMute)
        }

        override fun onMemberMarkChanged(groupID: String?, memberIDList: List<String>?, markType: Int, enableMark: Boolean) {
            logIM("onMemberMarkChanged", "groupID" to groupID, "memberIDList" to memberIDList, "markType" to markType, "enableMark" to enableMark)
        }

        override fun onReceiveJoinApplication(groupID: String?, member: V2TIMGroupMemberInfo?, opReason: String?) {
            logIM("onReceiveJoinApplication", "groupID" to groupID, "member" to member, "opReason" to opReason)
        }

        override fun onApplicationProcessed(groupID: String?, opUser: V2TIMGroupMemberInfo?, isAgreeJoin: Boolean, opReason: String?) {
            logIM("onApplicationProcessed", "groupID" to groupID, "opUser" to opUser, "isAgreeJoin" to isAgreeJoin, "opReason" to opReason)
        }

        override fun onGrantAdministrator(groupID: String?, opUser: V2TIMGroupMemberInfo?, memberList: MutableList<V2TIMGroupMemberInfo>?) {
            logIM("onGrantAdministrator", "groupID" to groupID, "opUser" to opUser, "memberList" to memberList)
        }

        override fun onRevokeAdministrator(groupID: String?, opUser: V2TIMGroupMemberInfo?, memberList: MutableList<V2TIMGroupMemberInfo>?) {
            logIM("onRevokeAdministrator", "groupID" to groupID, "opUser" to opUser, "memberList" to memberList)
        }

        override fun onQuitFromGroup(groupID: String?) {
            logIM("onQuitFromGroup", "groupID" to groupID)
        }

        override fun onReceiveRESTCustomData(groupID: String?, customData: ByteArray?) {
            logIM("onReceiveRESTCustomData", "groupID" to groupID, "customData" to customData)
        }

        override fun onGroupAttributeChanged(groupID: String?, groupAttributeMap: MutableMap<String, String>?) {
            logIM("onGroupAttributeChanged", "groupID" to groupID, "groupAttributeMap" to groupAttributeMap)
        }

        override fun onTopicCreated(groupID: String?, topicID: String?) {
            logIM("onTopicCreated", "groupID" to groupID, "topicID" to topicID)
        }

        override fun onTopicDeleted(groupID: String?, topicIDList: MutableList<String>?) {
            logIM("onTopicDeleted", "groupID" to groupID, "topicIDList" to topicIDList)
        }

        override fun onTopicInfoChanged(groupID: String?, topicInfo: V2TIMTopicInfo?) {
            logIM("onTopicInfoChanged", "groupID" to groupID, "topicInfo" to topicInfo)
        }

        override fun onGroupCounterChanged(groupID: String?, key: String?, newValue: Long) {
            logIM("onGroupCounterChanged", "groupID" to groupID, "key" to key, "newValue" to newValue)
        }
    }

    /**
     * Registered in onCreate and removed in leaveGroup. On ImUserSigExpired it starts a new IM
     * login and ignores the result; every other ImMsg is ignored.
     */
    private val mImMsgListener = object : GameImListener {
        override fun onNotify(msg: ImMsg) {
            if (msg is ImUserSigExpired) {
                GameIm.getInstance().imLogin { _, _ ->  }
            }
        }

    }

    /**
     * Does nothing when no service is attached or the service has no message handler, so messages
     * that arrive after leaveGroup are dropped.
     */
    private fun onNewMsg(msg: V2TIMMessage?) {
        getService()?.mIMMsgServiceEvent?.handleMsg(msg)
    }

    /**
     * Used for both joins and leaves. The event carries only user IDs, so the receiver cannot tell
     * entries from exits by the event type alone.
     */
    fun onUserOnLine(event: ServiceOnlineUsersEvent){
        VoiceRoomDataEvent.apiDataOk(event)
    }

    /**
     * Must be called before enterRoom. Until updateService runs, getService returns null, so error
     * events, message handling and logIM output are all skipped.
     */
    fun onCreate(mService: VoiceRoomForegroundService) {
        GameIm.getInstance().addListener(mImMsgListener)
        updateService(mService)
    }

    /**
     * The service reference is cleared first, so logIM calls made later in the teardown do
     * nothing. Resetting both flags and the room fields makes the next enterRoom run the full
     * query, create and join sequence again.
     */
    fun leaveGroup(){
        updateService(null)
        mTenantGroupListener?.let { V2TIMManager.getInstance().removeGroupListener(it) }
        mTenantGroupListener = null
        mTenantMsgListener?.let { V2TIMManager.getMessageManager().removeAdvancedMsgListener(it) }
        mTenantMsgListener = null
        currentRoomId = ""
        this.roomName = ""
        this.isJoinIm = false
        this.isJoiningIm = false
        GameIm.getInstance().removeListener(mImMsgListener)
    }


    /**
     * 登录
     */
    fun login(currentRoomId: String, roomName: String ,context: VoiceRoomForegroundService, success: ()->Unit): Boolean
    {
        // Only reads GameIm.isOk(); no login starts here. On false, the dispatched error's action
        // goes through onReIMLogin, which logs in and then calls enterRoom again with the same
        // arguments.
        if(!GameIm.getInstance().isOk()){
            Log.d(TAG, "logInRoomChat:222")
            getService()?.dispatchEvent(
                VoiceRoomDataEvent.roomJoinError(Utils.getApp().getString(R.string.chat_room_ex)
                ){
                    onReIMLogin(currentRoomId, roomName, context, success)
                })
            return false
        }

        return true
    }


    /**
     * Retries without limit. Each failure dispatches another roomJoinError whose action calls this
     * method again with the same room and success callback.
     */
    private fun onReIMLogin(roomId: String, roomName: String, context: VoiceRoomForegroundService, success: ()->Unit){
        reIMLogin { isSuccess, msg ->
            if(isSuccess){
                enterRoom(roomId, roomName, context, success)
            }else{
                getService()?.dispatchEvent(VoiceRoomDataEvent.roomJoinError(msg){
                    onReIMLogin(roomId, roomName, context, success)
                })
            }
        }
    }

    private fun reIMLogin(callBack : (Boolean , String)->Unit)
    {
        // Skips imLogin when GameIm already reports a logged-in session and reports success
        // straight away. On failure, the error text from imLogin is passed to the callback.
        if(!GameIm.getInstance().isLogin()){
            GameIm.getInstance().imLogin { res, err ->
                if(res){
                    callBack(true ,"")
                }else{
                    callBack(false ,err)
                    Log.d(TAG, "reIMLogin: $err")
                }
            }
        }else{
            callBack(true ,"")
        }
    }


    /**
     * Example: the first call sets isJoiningIm and starts the query. A second call while that is
     * pending logs and returns. After the join succeeds, isJoinIm is true, so a third call reaches
     * success() directly. isJoiningIm is not cleared on success, but isJoinIm is checked first, so
     * that does no harm.
     */
    fun enterRoom(currentRoomId: String, roomName : String, context: VoiceRoomForegroundService, success: ()->Unit ): Unit {
        if(!login(currentRoomId,roomName,context,success)){
            return
        }

        if(isJoinIm){
            success()
            return
        }

        if(isJoiningIm){
            Log.d(TAG, "enterRoom: isJoiningIm")
            return
        }

        // The fields are set before any SDK call because queryGroup, createGroup and joinGroup
        // read currentRoomId and roomName instead of taking them as parameters.
        isJoiningIm = true
        this.currentRoomId = currentRoomId
        this.roomName = roomName

        // Listeners are attached before the query starts, so they are already in place when the
        // join completes.
        addGroupListener()
        //检查群是否存在
        onQueryGroup(context) { res ,isExist,err ->
            if(res){
                // A successful query that finds no result with resultCode 0 takes this
                // create-then-join path.
                if(!isExist){
                    //不存在创建然后加入群
                    onCreateGroup(context){created, _ ->
                        if(created){
                            onJoinGroup(context){ joined, _ ->
                                if(joined){
                                    success()
                                }else{
                                    // The join failure also dispatched a retry event that reuses
                                    // this same callback. If that retry later succeeds, success()
                                    // is still called, even though the flag was cleared here.
                                    isJoiningIm = false
                                }
                            }
                        }else{
                            isJoiningIm = false
                        }

                    }
                }else{
                    //已存在直接加入群
                    onJoinGroup(context) { joined,_ ->
                        if(joined){
                            success()
                        }else{
                            isJoiningIm = false
                        }
                    }
                }
            }else{
                isJoiningIm = false
            }
        }
    }


    //创建群
    private fun onCreateGroup(context: VoiceRoomForegroundService, callBack : (Boolean , String)->Unit){
        // The caller's callback runs before the error is dispatched, and every retry reuses it.
        // After one failure and one successful retry, the callback runs twice: first with false,
        // then with true.
        createGroup { res, s ->
            callBack(res ,s)
            if(!res){
                context.dispatchEvent(VoiceRoomDataEvent.roomJoinError("create group failed: $s"){
                    onCreateGroup(context, callBack)
                })
            }
        }
    }


    //创建群
    private fun createGroup(callBack : (Boolean , String)->Unit){
        // Reads the shared fields once, so this attempt uses the room as it stood when the call
        // began.
        val roomId = currentRoomId
        val roomName = roomName
        if(roomId.isEmpty()){
            Log.e(TAG, "Create group failed: roomId is empty")
            callBack(false, "groupId is empty")
            return
        }

        // Creates an AVChatRoom whose group ID is the room ID itself, so the ID that queryGroup
        // checks and joinGroup joins is the same string.
        V2TIMManager.getInstance().createGroup("AVChatRoom", roomId,roomName,object : V2TIMValueCallback<String>{
            override fun onSuccess(createdGroupId: String?) {
                logIM("createGroup", "state" to "onSuccess", "param" to mapOf("createdGroupId" to createdGroupId))
                Log.d(TAG, "Create group success: $createdGroupId")
                // Callbacks go through the main handler, so enterRoom's flag updates and success()
                // run on the main thread.
                ThreadUtils.getMainHandler().post {
                    callBack(true, "")
                }
            }

            override fun onError(code: Int, desc: String?) {
                logIM("createGroup", "state" to "onError", "param" to mapOf("code" to code, "desc" to desc))
                Log.e(TAG, "Create group failed, code: $code, desc: $desc")
                // Error codes 10025 and 10026 are handled like a successful create, as the log
                // line says, so the flow goes on to joinGroup.
                if(code == 10025 || code == 10026){
                    Log.d(TAG, "Group already exists, treat as success")
                    ThreadUtils.getMainHandler().post {
                        callBack(true, "")
                    }
                }else{
                    ThreadUtils.getMainHandler().post {
                        callBack(false, desc?: "")
                    }
                }
            }
        })
    }

    /**
     * Same callback-first, retry-by-event pattern as onCreateGroup, so the join callback can also
     * run more than once.
     */
    private fun onJoinGroup(context: VoiceRoomForegroundService, callBack : (Boolean , String)->Unit){
        joinGroup { res, s ->
            callBack(res ,s)
            if(!res){
                context.dispatchEvent(VoiceRoomDataEvent.roomJoinError("join group failed: $s"){
                    onJoinGroup(context, callBack)
                })
            }
        }
    }

    private fun joinGroup(callBack : (Boolean , String)->Unit){
        val groupId = currentRoomId
        val joinMessage = roomName
        if(groupId.isEmpty()){
            Log.e(TAG, "Join group failed: roomId is empty")
            callBack(false, "groupId is empty")
            return
        }

        // This check keeps a retry after a successful join from calling the SDK again.
        if(isJoinIm){
            callBack(true, "")
            return
        }

        V2TIMManager.getInstance().joinGroup(groupId, joinMessage,object : V2TIMCallback{
            override fun onSuccess() {
                logIM("joinGroup", "state" to "onSuccess")
                Log.d(TAG, "Join group success: $groupId")
                ThreadUtils.getMainHandler().post {
                    // The flag is written inside the main-thread post, on the same thread that
                    // enterRoom reads it from.
                    isJoinIm = true
                    callBack(true, "")
                }
            }

            override fun onError(code: Int, desc: String?) {
                logIM("joinGroup", "state" to "onError", "param" to mapOf("code" to code, "desc" to desc))
                Log.e(TAG, "Join group failed, code: $code, desc: $desc")
                // Error code 10013 also sets isJoinIm and reports success, as the log line says,
                // so the room counts as joined.
                if(code == 10013){
                    Log.d(TAG, "Already in group, treat as success")
                    ThreadUtils.getMainHandler().post {
                        isJoinIm = true
                        callBack(true, "")
                    }
                }else{
                    ThreadUtils.getMainHandler().post {
                        callBack(false, desc?: "")
                    }
                }
            }
        })
    }


    /**
     * The query callback runs first; a failed query also dispatches an event whose action repeats
     * the query with the same callback.
     */
    private fun onQueryGroup(context: VoiceRoomForegroundService, callBack : (Boolean , Boolean, String)->Unit){
        queryGroup { res, isExist, s ->
            callBack(res, isExist, s)
            if(!res){
                context.dispatchEvent(VoiceRoomDataEvent.roomJoinError("query group failed: $s"){
                    onQueryGroup(context, callBack)
                })
            }
        }
    }

    /**
     * A request that completes counts as res = true even when the group is missing; res is false
     * only for an empty ID or an SDK error.
     */
    private fun queryGroup(callBack : (Boolean , Boolean, String)->Unit){
        val groupId = currentRoomId
        if(groupId.isEmpty()){
            Log.e(TAG, "Query group failed: roomId is empty")
            callBack(false, false, "groupId is empty")
            return
        }

        V2TIMManager.getGroupManager().getGroupsInfo(listOf(groupId), object : V2TIMValueCallback<List<V2TIMGroupInfoResult>>{
            override fun onSuccess(ls: List<V2TIMGroupInfoResult>?) {
                logIM("queryGroup", "state" to "onSuccess", "param" to GsonUtils.toJson(ls))
                // True when any returned entry has resultCode 0. A null list, an empty list, or a
                // list whose only entry has a non-zero code all give false, which sends enterRoom
                // down the create path.
                val exist = ls?.any { it.resultCode == 0 } == true
                if(exist){
                    Log.d(TAG, "Group exists: $groupId")
                }else{
                    Log.e(TAG, "Group does not exist")
                }
                ThreadUtils.getMainHandler().post {
                    callBack(true, exist, "")
                }
            }

            override fun onError(code: Int, desc: String?) {
                logIM("queryGroup", "state" to "onError", "param" to mapOf("code" to code, "desc" to desc))
                Log.e(TAG, "Query group failed, code: $code, desc: $desc")
                ThreadUtils.getMainHandler().post {
                    callBack(false, false, desc?: "")
                }
            }
        })
    }

    /**
     * Removing any earlier instance before adding a new one means repeated enterRoom calls keep at
     * most one group listener and one message listener registered.
     */
    private fun addGroupListener() {
        mTenantGroupListener?.let {
            V2TIMManager.getInstance().removeGroupListener(it)
        }
        val groupListener = TenantGroupListener()
        V2TIMManager.getInstance().addGroupListener(groupListener)
        mTenantGroupListener = groupListener
        mTenantMsgListener?.let {
            V2TIMManager.getMessageManager().removeAdvancedMsgListener(it)
        }
        val msgListener = TenantMsgListener()
        V2TIMManager.getMessageManager().addAdvancedMsgListener(msgListener)
        mTenantMsgListener = msgListener
    }

    /**
     * Example: logIM("joinGroup", "state" to "onSuccess") sends
     * {"model":"IM","method":"joinGroup","state":"onSuccess"}. Extras are written after the two
     * fixed keys, so an extra named "model" or "method" replaces them. Any exception while
     * building or sending the entry is caught and logged, so logging never breaks the caller.
     */
    private fun logIM(method: String, vararg extras: Pair<String, Any?>) {
        val model = "IM"
        try {
            val outKv = mutableMapOf<String, Any?>(
                "model" to model,
                "method" to method
            )
            extras.forEach { outKv[it.first] = it.second }
            getService()?.mApiServiceEvent?.logInfo(
                GsonUtils.toJson(outKv)
            )
        } catch (e: Exception) {
            Log.e(TAG, "logIM failed", e)
        }
    }

    /**
     * Returns null between construction and onCreate, and again after leaveGroup.
     */
    override fun getService(): VoiceRoomForegroundService? {
        return serviceEventImpl.getService()
    }

    override fun updateService(mService: VoiceRoomForegroundService?) {
        serviceEventImpl.updateService(mService)
    }

}
