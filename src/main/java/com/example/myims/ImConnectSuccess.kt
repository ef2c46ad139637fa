/*
 * Sent when the SDK reports a successful connection; it carries no data.
 */
package com.example.myims

object ImConnectSuccess : InitMsg
