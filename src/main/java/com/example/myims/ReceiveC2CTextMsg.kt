/*
 * Holds a message ID plus a nullable sender user info and text, as a SimpleMsg.
 */
package com.example.myims

import com.tencent.imsdk.v2.V2TIMUserInfo

data class ReceiveC2CTextMsg(override val msgId: String, val sender: V2TIMUserInfo?, val text: String?) :
    SimpleMsg
