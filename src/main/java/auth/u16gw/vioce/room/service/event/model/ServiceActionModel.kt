/*
 * Shared helpers for room command handlers: they parse the raw message JSON, read the logged-in
 * user and decide whether a message concerns that user. Implementers supply onType, excCmd and
 * convertChatMsg.
 */
package auth.u16gw.vioce.room.service.event.model

import auth.u16gw.com.base.bean.UserInfoHolder
import auth.u16gw.vioce.room.rooms.panels.ChatRoomEntity
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tencent.imsdk.v2.V2TIMMessage

interface ServiceActionModel {

    fun getJsonObj(json: String): JsonObject {
        // Throws on text that is not a JSON object. parseCmdMsg catches this, but direct callers
        // in excCmd do not.
        return JsonParser.parseString(json).asJsonObject
    }

    fun currentUid(): String {
        // Returns "" when no user is logged in.
        return UserInfoHolder.getInstance().getLogInUser()?.userid ?: ""
    }

    fun isOwn(json: String): Boolean {
        val cmdMsg = parseCmdMsg(json)
        val currentUid = currentUid()
        // Ids are compared as strings. Example: current uid "42", uid 7 and operateUid 42 give "7"
        // and "42", so the result is true.
        arrayOf<String>((cmdMsg?.uid ?: "").toString(), (cmdMsg?.operateUid ?: "").toString()).forEach {
            if (it == currentUid) {
                return true
            }
        }
        return false
    }

    fun parseCmdMsg(json: String): ServiceCmdMsg? {
        try {
            val jsonObj = getJsonObj(json)
            val type = jsonObj["type"].asString
            // mType is set after Gson parses data, so it always holds the top-level type. A
            // missing type or data, or bad JSON, lands in the catch and returns null.
            return GsonUtils.fromJson<ServiceCmdMsg>(GsonUtils.toJson(jsonObj["data"].asJsonObject), ServiceCmdMsg::class.java).apply {
                this.mType = type
            }
        }catch (e:Exception){
            return null
        }
    }


    /**
     * The type strings this model handles; MicAuthEntity overrides MicPrimaryEntity's list rather
     * than extending it.
     */
    fun onType(): List<String>

    fun excCmd(json: String, call: (ServiceEventModels) -> Unit)

    fun convertChatMsg(json: String, mModel: V2TIMMessage, call: (ChatRoomEntity) -> Unit)

}
