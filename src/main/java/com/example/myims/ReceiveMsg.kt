/*
 * Wraps one nullable Tencent IM message object as an AdvanceMsg.
 */
package com.example.myims

import com.tencent.imsdk.v2.V2TIMMessage

data class ReceiveMsg(val msg: V2TIMMessage?) : AdvanceMsg
