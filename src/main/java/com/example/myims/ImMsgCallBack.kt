/*
 * Listener ImGotCall calls for each ImMsg; removing one needs the same object.
 */
package com.example.myims

fun interface ImMsgCallBack {
    fun onNotify(msg: ImMsg)
}
