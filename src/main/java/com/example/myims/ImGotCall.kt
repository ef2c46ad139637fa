/*
 * Keeps one shared list of ImMsgCallBack listeners and passes each ImMsg to all of them in the
 * order they were added.
 */
package com.example.myims

class ImGotCall private constructor() {
    /**
     * Adding the same callback twice keeps one entry; callbacks run synchronously on whichever
     * thread calls notifyImMsg.
     */
    private val mImMsgNotify = mutableListOf<ImMsgCallBack>()

    fun addImMsgNotify(callBack: ImMsgCallBack) {
        if (!mImMsgNotify.contains(callBack)) mImMsgNotify.add(callBack)
    }

    fun removeImMsgNotify(callBack: ImMsgCallBack) {
        mImMsgNotify.remove(callBack)
    }

    fun notifyImMsg(msg: ImMsg) {
        mImMsgNotify.forEach {
            it.onNotify(msg)
        }
    }

    companion object {
        const val TAG = "ImGotCall"
        private var instance: ImGotCall? = null

        fun getInstance(): ImGotCall {
            return instance ?: ImGotCall().also {
                instance = it
            }
        }
    }
}
