/*
 * Static entry points that order the start-up requests. The API URL and event tokens are fetched
 * only while configuration is ready and no URL is stored, and refreshToken decides between
 * renewing the token and loading config directly.
 */
package auth.u16gw.com.body.init

import android.content.Context

import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.body.entry.U16gwSDK

class GameSdkServiceDelegate {
    companion object {
        const val GAME_API = "GameApi"

        @JvmStatic
        fun getGameApi(context: Context) {
            // Returns until the configurator is ready and again once an API URL is stored.
            if (!U16gwSDK.getConfigurator().isReady() || U16gwSDK.getConfigurator()
                    .getGameApiUrl() != null
            ) return

            gameApi(context)
            getAdjustList()
        }


        @JvmStatic
        fun jPlayConfig(context: Context) {
            jPlayConfig()
            uploadSavedCrash()
            if (UserInfo.isLoginOut()) {
                //没有登录则直接返回
                return
            }
            // Unread counts wait until a token refresh has succeeded in this process.
            if (!Hole.ins.isRefreshToken) return
            msgReadCount()
        }

        @JvmStatic
        fun refreshToken(context: Context) {
            if (UserInfo.isLoginOut()) {
                //没有登录则不刷新token
                Hole.ins.toRefreshToken = false
                Hole.ins.isRefreshToken = true
                jPlayConfig(context)
                return
            }
            if (!Hole.ins.toRefreshToken) {
                jPlayConfig(context)
                return
            }
            // The flag is cleared right after posting, so repeated calls send no second refresh
            // unless a failure re-arms it.
            onRefreshToken()
            Hole.ins.toRefreshToken = false

        }
    }
}
