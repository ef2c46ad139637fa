/*
 * A SendMsgCallback that only logs each event under SendMsg.TAG. It is open, so callers can
 * override just the events they need.
 */
package com.example.myims

import android.util.Log
import com.tencent.imsdk.v2.V2TIMMessage
import org.json.JSONObject

open class SendMsgSimpleCallback : SendMsgCallback {

    override fun onSuccess(msg: V2TIMMessage?) {
        Log.d(SendMsg.TAG, "SendMsgSimpleCallback onSuccess: $msg ")
    }

    override fun onError(code: Int, desc: String?) {
        // Code and desc are logged together as one JSON object.
        JSONObject().put("code", code)
                .put("desc", desc)
                .run { Log.d(SendMsg.TAG, "SendMsgSimpleCallback onError: code $this") }
    }

    override fun onProgress(progress: Int) {
        Log.d(SendMsg.TAG, "SendMsgSimpleCallback onProgress: progress $progress")
    }

}
