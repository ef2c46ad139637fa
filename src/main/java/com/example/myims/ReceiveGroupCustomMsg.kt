/*
 * Holds a message ID plus a nullable group ID, group-member sender and text, as a SimpleMsg.
 */
package com.example.myims

import com.tencent.imsdk.v2.V2TIMGroupMemberInfo

data class ReceiveGroupCustomMsg(
    override val msgId: String,
    val groupID: String?,
    val sender: V2TIMGroupMemberInfo?,
    val text: String?
) : SimpleMsg
