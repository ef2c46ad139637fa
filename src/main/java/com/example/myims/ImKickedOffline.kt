/*
 * Sent when the user is forced offline, after GameImHandler clears its login flag.
 */
package com.example.myims

object ImKickedOffline : InitMsg
