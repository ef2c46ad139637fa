/*
 * One-to-one custom message: ID, sender and payload decoded as text.
 */
package com.example.myims

import com.tencent.imsdk.v2.V2TIMUserInfo

data class ReceiveC2CCustomMsg(
    override val msgId: String,
    val sender: V2TIMUserInfo?,
    val text: String?,
) : SimpleMsg
