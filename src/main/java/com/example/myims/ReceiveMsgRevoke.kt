/*
 * Carries only a nullable message ID string as an AdvanceMsg, with no message object.
 */
package com.example.myims

data class ReceiveMsgRevoke(val msgID: String?) : AdvanceMsg
