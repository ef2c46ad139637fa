/*
 * Has the same shape as ReceiveMsg, but it is a separate AdvanceMsg type around a nullable
 * V2TIMMessage.
 */
package com.example.myims

import com.tencent.imsdk.v2.V2TIMMessage

data class ReceiveMsgModify(val msg: V2TIMMessage?) : AdvanceMsg
