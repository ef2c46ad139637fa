package auth.u16gw.com.neck.common_util

import android.content.Context

import auth.u16gw.com.neck.vas_dolly.ChannelReader

import java.io.File

object ChannelUtil {

    /**
     * The channel written into the app's APK (see neck/vas_dolly), or null when it has none.
     */
    @JvmStatic
    fun getChannel(context: Context): String? {
        val apk = context.applicationInfo.sourceDir ?: return null
        return ChannelReader.readChannel(File(apk))
    }
}
