package auth.u16gw.com.body.util

import android.os.Build

import auth.u16gw.com.base.apply.AppInfo
import auth.u16gw.com.base.apply.otherlogin.Constants
import auth.u16gw.com.body.entry.U16gwSDK

/**
 * What the game's build and the device are: its channel (manifest meta-data gameChanel) and
 * whether it runs on an emulator.
 */
class HttpImpl private constructor() {

    /**
     * The LD channel is the emulator build; otherwise the device's build tells.
     */
    fun isEmulator(): Boolean {
        return AppInfo.gameChanel(U16gwSDK.getContext()) == Constants.LEI_DIAN
                || Build.FINGERPRINT.startsWith("generic")
                || Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu"
    }

    fun isGoogleChanel(): Boolean {
        return AppInfo.gameChanel(U16gwSDK.getContext()) == Constants.GOOGLE
    }

    companion object {
        private val INSTANCE by lazy { HttpImpl() }

        @JvmStatic
        fun getInstance(): HttpImpl = INSTANCE
    }
}
