/*
 * Wraps a nullable list of Tencent IM read receipts as an AdvanceMsg.
 */
package com.example.myims

import com.tencent.imsdk.v2.V2TIMMessageReceipt

data class ReceiveMessageReadReceipt(val receipt: List<V2TIMMessageReceipt>?) : AdvanceMsg
