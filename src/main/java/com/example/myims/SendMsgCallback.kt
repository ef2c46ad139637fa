/*
 * Receives SendMsg outcomes; onProgress is optional and does nothing by default.
 */
package com.example.myims

import com.tencent.imsdk.v2.V2TIMMessage

interface SendMsgCallback {


    fun onSuccess(msg: V2TIMMessage?)


    fun onError(code: Int, desc: String?)

    fun onProgress(progress: Int) {

    }
}
