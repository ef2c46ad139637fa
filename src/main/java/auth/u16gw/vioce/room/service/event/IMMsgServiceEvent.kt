/*
 * Routes Tencent IM group messages that belong to the current room into the voice-room service.
 * Text messages become a ChatRoomEntity, which is offered to the message notification and
 * dispatched to the service when it can be rendered. Custom messages are decoded from UTF-8 and
 * parsed twice by ServiceChatRoomCus: once as a chat message and once as an event list. The parsed
 * events go to handleEvent, which expands sub-events depth-first and routes each one by type to
 * mic status, own-user actions, toasts or a generic data dispatch. The service reference is held
 * by a delegate, and exit clears it.
 */
package auth.u16gw.vioce.room.service.event

import android.util.Log
import auth.u16gw.com.base.bean.UserInfoHolder
import auth.u16gw.vioce.room.rooms.panels.ChatRoomEntity
import auth.u16gw.vioce.room.service.NotificationMsg
import auth.u16gw.vioce.room.service.VoiceRoomForegroundService
import auth.u16gw.vioce.room.service.event.model.ServiceActionMsgEvent
import auth.u16gw.vioce.room.service.event.model.ServiceActionNormalEvent
import auth.u16gw.vioce.room.service.event.model.ServiceActionRoomUpdateEvent
import auth.u16gw.vioce.room.service.event.model.ServiceChatRoomCus
import auth.u16gw.vioce.room.service.event.model.ServiceEventModels
import auth.u16gw.vioce.room.service.event.model.ServiceMicIconEvent
import auth.u16gw.vioce.room.service.event.model.VoiceRoomDataEvent
import com.blankj.utilcode.util.Utils
import com.tencent.imsdk.v2.V2TIMMessage

class IMMsgServiceEvent:ServiceEvent {
    companion object{
        private val TAG = "IMMsgServiceEvent"
    }

    private val delegate = ServiceEventImpl()

    fun handleMsg(mModel : V2TIMMessage?){
        val roomId = mModel?.groupID?:""

        // A null message yields roomId "", which passes only when the current room id is also ""
        // or the service is absent; it then matches neither type branch.
        if((getService()?.mApiServiceEvent?.currentRoomId ?: "") == roomId){
            if (mModel?.elemType  == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                //name 消息发送者的名字     userID 消息发送者的Id
                //content 文本消息正文
                val elem = mModel?.textElem
                Log.d(TAG, "custom: cloudCustomData ${mModel?.cloudCustomData ?:""}")
                // The uid is left empty. The times field becomes "null" when the timestamp is
                // null, because toString is called on the nullable value.
                val msg = ChatRoomEntity(
                    name = mModel?.nickName ?: "",
                    content = elem?.text ?: "",
                    userid = mModel?.userID ?: "",
                    messageId = mModel?.msgID ?: "",
                    customData = mModel?.cloudCustomData ?: "",
                    uid = "",
                    times = mModel?.timestamp.toString()
                )
                // The notification is built before the render check; its own filter drops
                // non-renderable messages and the logged-in user's own messages.
                startMsgNotificationService(listOf(msg))
                if(msg.enableRender())
                    getService()?.dispatchEvent(VoiceRoomDataEvent.apiDataOk(msg))
            } else if (mModel?.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                // mModel is non-null here because its elemType has matched.
                val customStr = String(mModel!!.customElem.data, Charsets.UTF_8)
                Log.d(TAG, "custom: string $customStr")

                // An exception from notifyMsg skips handleUserList for this message; either
                // failure is printed and then dropped.
                try {
                    ServiceChatRoomCus().notifyMsg(customStr,this,mModel){
                        if(it?.enableRender() == true){
                            getService()?.dispatchEvent(VoiceRoomDataEvent.apiDataOk(it))
                        }
                    }
                    ServiceChatRoomCus().handleUserList(this,customStr){
                        handleEvent(it)
                        //麦上有用户
                        if(it is ServiceActionRoomUpdateEvent && it.seatUsers.isNotEmpty()
                                && (getService()?.mApiServiceEvent?.roomDetail?.isOw() == true || getService()?.mApiServiceEvent?.roomDetail?.isAdmin() == true)
                            ){
                            getService()?.mNotificationEvent?.notifyMicApply(Utils.getApp(),it.seatUsers.map {
                                it.onName()
                            })
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

    private fun handleEvent(e:ServiceEventModels?){
        // Children are handled before their parent, recursively. For example, a parent with
        // sub-events A and B, where A has a child C, is processed in the order C, A, B, parent.
        e?.onSubEvent()?.forEach {
            handleEvent(it)
        }

        when(e){
            //麦位
            is ServiceMicIconEvent -> {
                getService()?.mMicStatus?.update(e.micStatus)
            }
            //基本状态
            is ServiceActionNormalEvent ->{
                handleNormalEvent(e)
            }
            is ServiceActionMsgEvent -> {
                getService()?.dispatchEvent(VoiceRoomDataEvent.VoiceRoomToast(e.actionMsg))
            }
            else -> {
                getService()?.dispatchEvent(VoiceRoomDataEvent.apiDataOk(e))
            }
        }


    }

    private fun handleNormalEvent(e:ServiceActionNormalEvent?){

        // A null event or action maps to "" and matches no branch. Each action applies only when
        // isOwn is true. Kick and blacklist both exit the room, and cancel_blacklist does nothing.
        when(e?.actionNormal?.mType ?: ""){
            //禁言
            "mute" ->{
                if(e?.actionNormal?.isOwn == true){
                    Log.d(TAG, "onActionNormalEvent: ACTION_MUTE")
                    getService()?.mApiServiceEvent?.setMute(true)
                    NotificationEvent.startCodeMute(Utils.getApp(),true)
                }
            }
            //取消禁言
            "cancel_mute" ->{
                if(e?.actionNormal?.isOwn == true){
                    getService()?.mApiServiceEvent?.setMute(false)
                    NotificationEvent.resetMute(Utils.getApp())
                }
            }
            //踢出
            "kick" -> {
                if(e?.actionNormal?.isOwn == true){
                    getService()?.exitRoom()
                }
            }
            //加入黑名单
            "blacklist" -> {
                if(e?.actionNormal?.isOwn == true){
                    getService()?.exitRoom()
                }
            }
            // 消除黑名单
            "cancel_blacklist" -> {
            }
            //设置管理员
            "set_admin" -> {
                if(e?.actionNormal?.isOwn == true){
                    getService()?.mApiServiceEvent?.toBeAdmin()
                }
            }
            //取消管理员
            "cancel_admin" -> {
                if(e?.actionNormal?.isOwn == true){
                    getService()?.mApiServiceEvent?.toBeMember()
                }
            }
        }

    }


    fun startMsgNotificationService(list:List<ChatRoomEntity>){
        val newList = list.filter {
            // Elvis binds tighter than !=, so the uid is compared with the logged-in user id, or
            // with "" when no user is logged in.
            it.onUid() !=  UserInfoHolder.getInstance().getLogInUser()?.userid ?: ""
                    && it.enableRender()
        }
        NotificationEvent.startMsg(Utils.getApp(),newList.map {
            NotificationMsg(
                icon = if(it.isSys()) null else  it.onRole(),
                name = it.onRoleName(),
                color = it.onSourceColor(),
                content = it.mContent
            )
        })
    }

    /**
     * Only the service reference is cleared.
     */
    fun exit(){
        updateService(null)
    }

    override fun getService(): VoiceRoomForegroundService? = delegate.getService()

    override fun updateService(mService: VoiceRoomForegroundService?) {
        delegate.updateService(mService)
    }

}
