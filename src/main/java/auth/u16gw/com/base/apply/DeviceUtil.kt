package auth.u16gw.com.base.apply

import android.content.Context
import auth.u16gw.com.base.bean.UserInfo
import java.util.UUID

object DeviceUtil {

    /**
     * This install's id: made once and kept in the preferences.
     */
    @JvmStatic
    fun getUUID(context: Context): String {
        val uuid = UserInfo.getUuid()
        if (!uuid.isNullOrEmpty()) return uuid
        return UUID.randomUUID().toString().also { UserInfo.setUuid(it) }
    }
}
