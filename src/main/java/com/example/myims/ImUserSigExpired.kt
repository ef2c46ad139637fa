/*
 * Sent when the login signature expires, after GameImHandler clears its login flag.
 */
package com.example.myims

object ImUserSigExpired : InitMsg
