/*
 * Describes one voice-room chat message, read by Gson from server JSON or built by the secondary
 * constructor from an IM text message. Most getters (onUid, onType, onChatId, onRoleName,
 * onRoleTag) use the message's own field first, then the role JSON parsed from mRoleJson, then a
 * default. isSys, isPrivate and enableRender build on onType and onUid to decide how a message is
 * treated and whether it is shown. onSourceColor picks the display color the same way.
 */
package auth.u16gw.vioce.room.rooms.panels

import androidx.core.content.ContextCompat
import auth.u16gw.com.R
import auth.u16gw.com.base.bean.UserInfoHolder
import auth.u16gw.vioce.room.agora_sdk.VoiceRoomHelper
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.annotations.SerializedName

data class ChatRoomEntity(
    @SerializedName("nickname") val mName: String?,
    @SerializedName("content") val mContent: String,
    @SerializedName("uid") var uid: String? = null,
    @SerializedName("operateUid") var operateUid: String? = null,
    @SerializedName("rolename") var roleName: String? = null,
    val uidStr: String,
    @SerializedName("msg_id") val mMsgId: String,
    @SerializedName("role") val role: String? = null,
    @SerializedName("is_ow") val isOw: Boolean? = false,
    @SerializedName("timestamp") val timestamp: String?,
    @SerializedName("room_id") val roomId: String?,
    @SerializedName("chat_id") var chatId: String? = null,
    val mRoleJson: String?,
    var mUserName :String?= null,
    var mUserId :String?= null,
    var mExt :String? =null,
    @SerializedName("type") var mType: String? = null,
    @SerializedName("sourceColor") var sourceColor: String? = null,
    var mSourceColor: Int? = null,
    var action: String? = null
) {
    // A live IM text message: the sender's role JSON rides in the message's cloud custom data.
    constructor(name: String, content: String, userid: String, messageId: String, customData: String, uid: String, times: String) : this(
        mName = name, mContent = content, uid = uid.ifEmpty { null }, uidStr = uid, mMsgId = messageId,
        timestamp = times, roomId = null, mRoleJson = customData, mUserId = userid)


    /**
     * Holds the last successful parse, so a later parse failure still leaves the earlier value to
     * return.
     */
    private var mParsedRole: RoleJson? = null

    // Parses mRoleJson on every call; on failure the last parsed value is returned.
    private fun onParsedRole(): RoleJson? {
        if (mRoleJson != null) {
            try {
                mParsedRole = GsonUtils.fromJson(mRoleJson, RoleJson::class.java)
            } catch (e: Exception) {
                e.printStackTrace()

            }
        }
        return mParsedRole
    }


    fun isOwRole(): Boolean {
        return role == "ow"
    }

    /**
     * Order: an explicit mSourceColor wins, then the color from the role JSON, then red for the
     * "ow" role and gray for everyone else.
     */
    fun onSourceColor(): Int {
        if (mSourceColor != null) {
            return mSourceColor!!
        }
        onParsedRole()?.toColor()?.let {
            return it
        }
        return normalColor()
    }


    /**
     * When no user is logged in, the uid is compared against "", so a private message whose uid
     * resolves to empty also counts as private.
     */
    fun isPrivate(): Boolean {
        if (onType() == ChatRoomEntity.MSG_CONTENT_PRIVATE) {
            val userid = UserInfoHolder.getInstance().getLogInUser()?.userid ?: ""
            return onUid() == userid
        }
        return false
    }


    /**
     * Any one condition is enough: a missing uid, a uid of "0", or the system type.
     */
    fun isSys(): Boolean {
        return onUid().isEmpty()
                || "0" == onUid()
                || onType() == ChatRoomEntity.MSG_CONTENT_SYSTEM
    }

    private fun normalColor(): Int {
        return if (isOwRole()) ContextCompat.getColor(Utils.getApp(), R.color.voice_room_red)
        else ContextCompat.getColor(Utils.getApp(), R.color.voice_room_gray)
    }

    fun onUid(): String {
        return uid ?: onParsedRole()?.uid ?: ""
    }

    fun onChatId(): String {
        return chatId ?: onParsedRole()?.chatId?.toString() ?: ""
    }

    /**
     * Empty or unknown types return false unless the message is private to the current user.
     */
    fun enableRender(): Boolean {
        var display = arrayOf(ChatRoomEntity.MSG_CONTENT_SYSTEM, ChatRoomEntity.MSG_CONTENT).any {
            onType() == it
        }
        if (display) return true
        return isPrivate()
    }



    fun onType(): String {
        return mType ?: onParsedRole()?.type ?: ""
    }

    /**
     * An empty roleName is treated like null. The fallbacks are the role JSON's name, then the
     * nickname, then the localized unknown-user string.
     */
    fun onRoleName(): String {
        val name = roleName
        if (name.isNullOrEmpty()) {
            return onParsedRole()?.roleName ?: mName ?: Utils.getApp().getString(R.string.vr_unknow_u_name)
        }
        return name
    }

    fun onRoleTag(): String {
        // With no role on the message and none in the role JSON, the default "member" tag is
        // passed to onRole.
        return role ?: onParsedRole()?.role ?: "member"
    }

    fun onRole(): Int {
        val tag = onRoleTag()
        return VoiceRoomHelper.getInstance().onRole(tag)
    }


    companion object {
        private  const val TAG = "ChatRoomEntity"
        const val MSG_CONTENT = "msg_content"
        const val MSG_CONTENT_PRIVATE = "msg_content_private"
        const val MSG_CONTENT_SYSTEM = "msg_content_system"
        const val ROLE_KEY = "role"


        /**
         * Any parse exception gives null rather than propagating.
         */
        fun fromJson(res: String): ChatRoomEntity? {
            try {
                return GsonUtils.fromJson(res, ChatRoomEntity::class.java)
            } catch (e: Exception) {
                return null
            }
        }

    }




}
