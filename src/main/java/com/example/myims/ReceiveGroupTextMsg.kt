/*
 * Has the same fields as ReceiveGroupCustomMsg, but it is a separate type, so equality and type
 * checks keep the two apart.
 */
package com.example.myims

import com.tencent.imsdk.v2.V2TIMGroupMemberInfo

data class ReceiveGroupTextMsg(
    override val msgId: String,
    val groupID: String?,
    val sender: V2TIMGroupMemberInfo?,
    val text: String?
) : SimpleMsg
