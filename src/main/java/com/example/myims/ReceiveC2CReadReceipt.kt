/*
 * One-to-one read receipts, forwarded as the advanced listener received them.
 */
package com.example.myims

import com.tencent.imsdk.v2.V2TIMMessageReceipt

data class ReceiveC2CReadReceipt(val receipt:List<V2TIMMessageReceipt>?):AdvanceMsg
