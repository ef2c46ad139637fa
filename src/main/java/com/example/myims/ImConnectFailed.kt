/*
 * Carries the SDK's connection-failure code and optional text to ImGotCall listeners.
 */
package com.example.myims

data class ImConnectFailed(
    val code: Int, val desc: String?
) : InitMsg
