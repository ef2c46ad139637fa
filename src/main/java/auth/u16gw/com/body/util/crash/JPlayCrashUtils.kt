package auth.u16gw.com.body.util.crash

import android.app.Application
import android.os.Build
import android.util.Log

import auth.u16gw.com.body.util.JPlayUtil

import com.blankj.utilcode.util.AppUtils

/**
 * Keeps the text of an uncaught exception (sent to /error on a later start), then hands the crash
 * on to the handler that was there before.
 */
class JPlayCrashUtils private constructor() : Thread.UncaughtExceptionHandler {

    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null

    fun init(application: Application) {
        if (Thread.getDefaultUncaughtExceptionHandler() === this) return
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        try {
            JPlayUtil.saveCrash(
                "${AppUtils.getAppVersionName()} ${Build.MODEL} ${Build.VERSION.SDK_INT}\n${Log.getStackTraceString(e)}"
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        mDefaultHandler?.uncaughtException(t, e)
    }

    companion object {
        private val INSTANCE by lazy { JPlayCrashUtils() }

        @JvmStatic
        fun getInstance(): JPlayCrashUtils = INSTANCE
    }
}
