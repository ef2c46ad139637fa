/*
 * Top-level request functions for SDK start-up. Each one builds a RestClient for one endpoint,
 * posts it, and applies the response to shared SDK state from its callbacks.
 * GameSdkServiceDelegate decides the order of the calls and reads the Hole flags that the token
 * refresh sets. A successful refresh chains straight into a config request. The API and config
 * results are announced through named CallbackManager callbacks.
 */
package auth.u16gw.com.body.init

import android.content.Context
import android.util.Log

import auth.u16gw.com.base.apply.GameConfigBean
import auth.u16gw.com.base.apply.MenuButtonReadStatusWrapper
import auth.u16gw.com.base.apply.ToastView
import auth.u16gw.com.base.apply.callback.CallbackManager
import auth.u16gw.com.base.apply.onCacheImg
import auth.u16gw.com.base.bean.ApiEntity
import auth.u16gw.com.base.bean.LogInUser
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.base.net_work.RestClient
import auth.u16gw.com.base.net_work.bean.DataConvert
import auth.u16gw.com.base.net_work.callback.IError
import auth.u16gw.com.base.net_work.callback.IFailure
import auth.u16gw.com.base.net_work.callback.ISuccess
import auth.u16gw.com.base.net_work.callback.ISuccessJsonRaw
import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.com.body.util.JPlayUtil
import auth.u16gw.com.neck.common_util.ads.AdjustTokenBean
import auth.u16gw.com.neck.common_util.ads.AdjustTokenBeanWrapper
import auth.u16gw.com.neck.common_util.ads.AnalyticsEventUtil
import auth.u16gw.com.neck.paying.PayHelper
import auth.u16gw.im.GameIm
import auth.u16gw.vioce.room.agora_sdk.VoiceRoomHelper

import com.blankj.utilcode.util.ActivityUtils

import ikidou.reflect.TypeBuilder

import java.lang.reflect.Type

/**
 * File-level flag that lives as long as the process, so openFirst is reported at most once per
 * process even if the event list is fetched again.
 */
private var isFirstOpen = true

internal fun getAdjustList() {
    // Builds the runtime type List<AdjustTokenBean>, which a class literal cannot express, so the
    // converter can deserialize a generic list.
    val type: Type = TypeBuilder
        .newInstance(MutableList::class.java)
        .beginSubType(AdjustTokenBean::class.java)
        .endSubType()
        .build()
    val restClient = RestClient
        .builder(DataConvert<MutableList<AdjustTokenBean>>(type))
        .url("/adjustEvents")
        .success(object : ISuccess<MutableList<AdjustTokenBean>> {
            override fun onSuccess(t: MutableList<AdjustTokenBean>?) {
                // A null body adds nothing, but the first-open report still fires.
                AdjustTokenBeanWrapper.getInstance().addAll(
                    t ?: emptyList()
                )
                //首次打开时上报一次
                if (isFirstOpen) {
                    AnalyticsEventUtil.getInstance().openFirst()
                    isFirstOpen = false
                }
            }
        })
        .build()
    restClient.post()
}


/**
 * Posts to /token. Success saves the user, marks the refresh done and reloads config. An HTTP 400
 * logs the user out. Any other error, or a network failure, re-arms toRefreshToken so that a later
 * refreshToken call retries.
 */
internal fun onRefreshToken() {
    val restClient = RestClient
        .builder(DataConvert(LogInUser::class.java))
        .url("/token")
        .success(object : ISuccess<LogInUser> {
            override fun onSuccess(t: LogInUser?) {
                onLogInUser(t)
                Hole.ins.isRefreshToken = true
                //刷新Appd
                jPlayConfig()
                U16gwSDK.userEvent().loginUserInfo()?.apply {
                    // Shows any server tips on whichever Activity is on top; nothing is shown if
                    // there is none.
                    if (tips?.isNotEmpty() == true) {
                        ActivityUtils.getTopActivity()?.apply {
                            ToastView.toastUserInfo(this, tips)
                        }
                    }
                }
            }
        }).error(object : IError {
            override fun onError(code: Int, msg: String) {
                // Re-armed first so that errors other than 400 retry later. For 400 it is switched
                // off again below, because the session is cleared.
                Hole.ins.toRefreshToken = true
                //token失效
                if (code == UserInfo.REQUEST_HTTP_RESULT_CODE_400) {
                    Hole.ins.toRefreshToken = false
                    //退出登录
                    U16gwSDK.userEvent().userClear(null, false)
                }
            }
        }).failure(object : IFailure {
            override fun onFailure() {
                Hole.ins.toRefreshToken = true
            }

        })
        .build()
    restClient.post()
}

/**
 * Posts the locally saved crash text to /error. The store is emptied only on a raw success
 * response, so a failed upload is sent again on the next call.
 */
fun uploadSavedCrash() {
    val crashInfo = JPlayUtil.getCrashInfo()
    // 上传本地保存的崩溃信息
    if (crashInfo!!.isEmpty()) return
    val restClient = RestClient.builder(DataConvert<Any>())
        .params("error", crashInfo)
        .url("/error")
        .successJsonRaw(object : ISuccessJsonRaw {
            override fun onSuccess(json: String?) {
                JPlayUtil.saveCrash("")
            }

        })
        .build()
    restClient.post()

}

fun msgReadCount() {
    // Skipped for logged-out users.
    if (U16gwSDK.userEvent().isLogOut()) {
        return
    }
    val restClient = RestClient.builder(DataConvert(MenuButtonReadStatusWrapper::class.java))
        .url("/menuRed")
        .success(object : ISuccess<MenuButtonReadStatusWrapper> {
            override fun onSuccess(t: MenuButtonReadStatusWrapper?) {
                onSaveMsgRead(t)
            }
        })
        .build()
    restClient.post()
}

/**
 * Fetches /config. On success it starts the IM and voice-room SDKs with the returned app ids,
 * using an empty string when an id is missing, and then stores the config. A null body changes
 * nothing.
 */
fun jPlayConfig() {
    val restClient = RestClient.builder(DataConvert(GameConfigBean::class.java))
        .url("/config")
        .success(object : ISuccess<GameConfigBean> {
            override fun onSuccess(t: GameConfigBean?) {
                t?.apply {
                    //********************** 语音部分 **********************//
                    GameIm.getInstance().init(imSdkAppId ?: "")
                    VoiceRoomHelper.getInstance().onInit(U16gwSDK.getContext(), agoraAppId ?: "")
                    //********************** 语音部分 **********************//

                    onSaveConfig(this)
                }
            }

        })
        .build()
    restClient.post()
}

/**
 * The pay version and background config are stored for every config. Image caching and the BgView
 * callback run only when gameBackground is neither null nor empty.
 */
private fun onSaveConfig(config: GameConfigBean) {
    //设置InGooglePay的新老版本
    PayHelper.getInstance().onPayIngVersion(config.googlePayNews)
    //登录和Appd的背景
    U16gwSDK.getConfigurator().withGameBackground(config)
    config.gameBackground?.apply {
        // Because apply's lambda is inline, this return leaves onSaveConfig itself, e.g. an empty
        // gameBackground skips all the caching below.
        if (isEmpty()) return
    }
    // A null gameBackground also skips this block, so sdkBackGround is cached only together with a
    // game background.
    config.gameBackground?.apply {
        onCacheImg(config.gameBackground ?: "")
        onCacheImg(config.sdkBackGround ?: "")
        CallbackManager.getInstance()
            .getCallback("BgView")
            ?.executeCallback(true)
    }
}

private fun onSaveMsgRead(readStatus: MenuButtonReadStatusWrapper?) {
    U16gwSDK.getConfigurator().withGameMsgRead(readStatus)
}

/**
 * Fetches /api and stores the result as the game API URL. Success fires the GameApi callback with
 * true; HTTP errors and failures fire it with false, so a listener learns the outcome either way.
 */
internal fun gameApi(context: Context) {
    val restClient = RestClient.builder(DataConvert(ApiEntity::class.java))
        .url("/api")
        .success(object : ISuccess<ApiEntity> {
            override fun onSuccess(t: ApiEntity?) {
                Log.d("requestGameApiUrl", "requestGameApiUrl onSuccess = $t")
                U16gwSDK.getConfigurator().withGameApiUrl(t)
                CallbackManager.getInstance()
                    .getCallback(GameSdkServiceDelegate.GAME_API)
                    ?.executeCallback(true)
            }

        })
        .error(object : IError {
            override fun onError(code: Int, msg: String) {
                CallbackManager.getInstance()
                    .getCallback(GameSdkServiceDelegate.GAME_API)
                    ?.executeCallback(false)
            }

        })
        .failure(object : IFailure {
            override fun onFailure() {
                CallbackManager.getInstance()
                    .getCallback(GameSdkServiceDelegate.GAME_API)
                    ?.executeCallback(false)
            }
        })
        .build()
    restClient.post()
}

private fun onLogInUser(response: LogInUser?) {
    UserInfo.saveLogInUser(response)
}
