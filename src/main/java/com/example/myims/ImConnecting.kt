/*
 * Sent when the SDK reports it is connecting; it carries no data.
 */
package com.example.myims

object ImConnecting : InitMsg
