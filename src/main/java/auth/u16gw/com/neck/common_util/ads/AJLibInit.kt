/*
 * Sets up the Adjust SDK once from the app's manifest token and sends named events through it.
 * onInit must run before any tracking: initAdjust builds the config and sets isInit, and
 * addDeviceIdParameter and customEvent both check that flag. Event names are turned into Adjust
 * events through the token list held by AdjustTokenBeanWrapper.
 */
package auth.u16gw.com.neck.common_util.ads

import android.util.Log
import auth.u16gw.com.base.apply.DeviceUtil
import auth.u16gw.com.body.entry.U16gwSDK
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.MetaDataUtils

class AJLibInit private constructor() {
    companion object {
        private const val TAG = "AfLibInit"

        private var mInstance: AJLibInit? = null

        @JvmStatic
        fun getInstance(): AJLibInit {
            if (mInstance == null) {
                mInstance = AJLibInit()
            }
            return mInstance!!
        }
    }


    /**
     * initAdjust must come first, since addDeviceIdParameter returns early until isInit is set. On
     * a repeat call, initAdjust returns at once but the global parameter is added again.
     */
    fun onInit() {
        initAdjust()
        fillInit()
    }

    private var isDebug: Boolean = false

    private var isInit: Boolean = false

    private fun initAdjust() {
        if (isInit) return

        // Read from the application meta-data under the key adjustToken.
        val aToken =
            MetaDataUtils.getMetaDataInApp("adjustToken")

        Log.d(TAG, "onInit: $aToken")

        // isDebug is read only here and in the log level, so setDebug takes effect only if it is
        // called before the first onInit.
        val config = AdjustConfig(
            U16gwSDK.getContext(), aToken, if (isDebug) {
                AdjustConfig.ENVIRONMENT_SANDBOX // 测试模式
            } else {
                AdjustConfig.ENVIRONMENT_PRODUCTION // 生产环境
            }, true
        )

        config.setLogLevel(if (isDebug) LogLevel.VERBOSE else LogLevel.WARN)
        config.enableCostDataInAttribution()

        config.setOnEventTrackingSucceededListener { adjustEventSuccess ->
            Log.d(
                TAG,
                "Succeeded eventToken : ${adjustEventSuccess.eventToken} , message: ${adjustEventSuccess.message}"
            )
        }

        config.setOnEventTrackingFailedListener { adjustEventFailure ->
            Log.d(
                TAG,
                "Failed eventToken : ${adjustEventFailure.eventToken}, message: ${adjustEventFailure.message}"
            )
        }

        Adjust.initSdk(config)
        Adjust.enable()

        // Logs the enabled state passed back to the callback.
        Adjust.isEnabled(U16gwSDK.getContext()) {
            Log.d(TAG, "onInit: $it")
        }

        // Set only after initSdk, so addDeviceIdParameter and customEvent drop calls made before
        // onInit.
        isInit = true

    }

    fun setDebug(isDebug: Boolean) {
        this.isDebug = isDebug
    }

    fun isOnDebug(): Boolean {
        return isDebug
    }

    /**
     * Returns the Android ID, not the UUID sent as the app_deviceId global parameter.
     */
    fun deviceId(): String {
        return DeviceUtils.getAndroidID()
    }

    private fun fillInit() {
        addDeviceIdParameter()
    }

    /**
     * 添加全局回调参数 app_deviceId
     */
    private fun addDeviceIdParameter() {
        if (!isInit) return

        Adjust.addGlobalCallbackParameter(
            "app_deviceId",
            DeviceUtil.getUUID(U16gwSDK.getContext())
        )
    }

    fun logout() {}


    /**
     * @param eventName 事件名
     * @param onRest 方法回调，便于对AdjustEvent 进行操作
     */
    @JvmOverloads
    fun customEvent(
        eventName: String?,
        onRest: ((event: AdjustEvent) -> AdjustEvent)? = null,
        map: Map<String, String> = emptyMap()
    ) {
        if (!isInit) return

        // A null name is looked up as empty; a name with no stored token is logged and not
        // tracked.
        val createAdjustEvent = AdjustTokenBeanWrapper.getInstance().createAdjustEvent(eventName ?: "") ?: run {
            LogUtils.dTag(TAG , "未找到事件：${eventName}")
            return
        }

        // onRest may change the event or return another one. The map's entries are added after it,
        // so a map of k to v adds callback parameter k=v to whatever onRest returned.
        val event = onRest?.invoke(createAdjustEvent) ?: createAdjustEvent

        map.forEach {
            event.addCallbackParameter(it.key, it.value)
        }
        Adjust.trackEvent(event)
    }

}
