package com.example.litepal

import android.app.Application
import com.blankj.utilcode.util.Utils

object AppGlobals {

    /**
     * The running application, found by utilcode without an explicit init.
     */
    @JvmStatic
    fun getApplication(): Application = Utils.getApp()
}
