/*
 * Sealed subset of ImMsg for connection and session-state events.
 */
package com.example.myims

sealed interface InitMsg : ImMsg
