/*
 * Returns the phone's channel by passing the global app context to AppInfo.gameChanel.
 */
package auth.u16gw.com.base.apply

import auth.u16gw.com.base.global.SevenWAppGlobals

/**
 * 获取当前手机所属渠道
 */
object AppChanelHelper {

    @JvmStatic
    fun getAppChanel(): String {
        return AppInfo.gameChanel(SevenWAppGlobals.context)
    }
}
