/*
 * Application subclass that installs MultiDex while the base context is attached, initializes
 * U16gwSDK in onCreate and forwards onTerminate to it.
 */
package auth.u16gw.com.body.entry

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex

open class U16gwAppEntry : Application() {

    override fun onCreate() {
        super.onCreate()
        onSDKInit()
    }

    private fun onSDKInit() {
        U16gwSDK.init()
    }

    override fun onTerminate() {
        super.onTerminate()
        U16gwSDK.onTerminate()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }
}
