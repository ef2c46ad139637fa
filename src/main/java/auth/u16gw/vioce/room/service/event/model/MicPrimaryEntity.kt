/*
 * Base handler for seat-list messages of type up, micDown and micApply, and the parent of
 * MicAuthEntity, which reuses notifyList. It implements ServiceEvent by delegating to the provider
 * passed in, so service comes from there. excCmd turns the nested payload into a mic wrapper, tags
 * it with the parsed command and emits one ServiceMicEntityEvent through call.
 */
package auth.u16gw.vioce.room.service.event.model

import android.util.Log
import auth.u16gw.vioce.room.rooms.panels.ChatRoomEntity
import auth.u16gw.vioce.room.service.event.ServiceEvent
import auth.u16gw.vioce.room.service.event.service
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.JsonObject
import com.tencent.imsdk.v2.V2TIMMessage

open class MicPrimaryEntity(provider: ServiceEvent) : ServiceActionModel, ServiceEvent by provider {

    override fun onType(): List<String> {
        return arrayListOf<String>().also {
            it.add("up")
            it.add("micDown")

            it.add("micApply")
        }
    }

    fun notifyList(obj: JsonObject): ServiceMicEntityWrapper? {
        return try {
            // Round-trips through a JSON string so Gson can map the tree onto
            // ServiceMicEntityWrapper. Any failure is printed and returns null, and callers then
            // send nothing.
            GsonUtils.fromJson<ServiceMicEntityWrapper?>(GsonUtils.toJson(obj), ServiceMicEntityWrapper::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun excCmd(json: String, call: (ServiceEventModels) -> Unit) {
        val cmdMsg = parseCmdMsg(json)
        val dataObj: JsonObject = getJsonObj(json)["data"].asJsonObject
        Log.d("excCmd", "excCmd: ${GsonUtils.toJson(dataObj)}")
        notifyList(dataObj["data"].asJsonObject)?.also {
            // isOwn is stored on the command before it is attached, so receivers can read it from
            // the wrapper.
            it.mCmdMsg = cmdMsg?.also { i ->
                i.isOwn = isOwn(json)
            }
            val event = ServiceMicEntityEvent(it)
            val role = service?.mApiServiceEvent?.roomDetail?.role ?: ""
            // checkRole lists the roles that see the notice. For example, role "admin" with
            // checkRole ["admin","owner"] matches; a null checkRole gives null and no notice.
            val mModels = cmdMsg?.checkRole?.find { r ->
                r == role
            }
            //处理显示 通知
            if (mModels != null) {
                if (isOwn(json)) {
                    event.addSubEvent(ServiceActionMsgEvent(cmdMsg?.content ?: ""))
                }
            }
            // The event is sent whether or not the notice was added.
            call(event)
        }
    }


    override fun convertChatMsg(json: String, mModel: V2TIMMessage, call: (ChatRoomEntity) -> Unit) {

    }
}
