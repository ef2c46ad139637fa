/*
 * Extends ImMsg with a required read-only string message id.
 */
package com.example.myims

interface SimpleMsg : ImMsg {
    /**
     * 消息的id
     */
    val msgId: String
}
