package auth.u16gw.com.base.apply

import android.content.Context
import auth.u16gw.com.base.global.SevenWAppGlobals

/**
 * 获取当前手机所属渠道
 */
object AppChanelHelper {

    @JvmStatic
    fun getAppChanel(): String {
        // The cast fails if the global context is null or not a Context.
        return AppInfo.gameChanel(SevenWAppGlobals.context as Context)
    }
}
