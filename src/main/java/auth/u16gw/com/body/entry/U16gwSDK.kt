/*
 * Central entry object for the SDK: init() runs once and sets up toasts, screen adaptation, the
 * local database, login and other libraries, emoji, app monitoring, networking, crash capture,
 * role info and the voice room, while most other methods hand out shared delegate singletons.
 * Screen adaptation always treats the device as landscape. The four on* size helpers take the
 * larger dimension as width and the smaller as height, for both the real screen and the design
 * size. AutoSize gets these values at start, again before every adaptation, and again on each
 * configuration change.
 */
package auth.u16gw.com.body.entry

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.res.Configuration

import auth.u16gw.com.R
import auth.u16gw.com.base.config.Configurator
import auth.u16gw.com.base.gadgets.toasty.Toasty
import auth.u16gw.com.body.app_monitor.AppMonitor
import auth.u16gw.com.body.floating.SevenGioChiXF
import auth.u16gw.com.body.game_role.GameRoleDelegate
import auth.u16gw.com.body.net_work_Interceptor.RequestInterceptor
import auth.u16gw.com.body.paying.delegate.PayingDelegate
import auth.u16gw.com.body.ring_up.delegate.UserRingUpDelegate
import auth.u16gw.com.body.tribute.GiftBagV2Activity
import auth.u16gw.com.body.update.UpdateDelegate
import auth.u16gw.com.body.util.crash.JPlayCrashUtils
import auth.u16gw.com.body.util.pick_up_media.PickUpMediaHolder
import auth.u16gw.com.neck.common_util.ads.AJLibInit
import auth.u16gw.com.neck.third_log_in.JPlayTwitterManager
import auth.u16gw.vioce.room.agora_sdk.VoiceRoomHelper

import com.blankj.utilcode.util.ScreenUtils
import com.danikula.videocache.HttpProxyCacheServer
import com.example.litepal.AppGlobals
import com.example.litepal.withKotlin.LitePal
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.google.GoogleEmojiProvider

import java.util.Locale

import kotlin.jvm.JvmStatic

import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.DefaultAutoAdaptStrategy
import me.jessyan.autosize.onAdaptListener

import okhttp3.logging.HttpLoggingInterceptor

/**
 * Suppressed because this singleton keeps the video cache server, which is built from the
 * application context, for the life of the process.
 */
@SuppressLint("StaticFieldLeak")
object U16gwSDK {
    @JvmStatic
    private var debug = false
    /**
     * Guards init(); it is set to true before any setup step runs, so a second call returns at
     * once, even if the first call threw partway.
     */
    private var isInit = false

    /**
     * Created by getVideoProxy() on first use and then reused.
     */
    private var mCacheServer: HttpProxyCacheServer? = null

    @JvmStatic
    fun init() {
        if (isInit) {
            return
        }
        isInit = true
        // Toast style: toasts queue instead of replacing each other, use right-to-left layout and
        // untinted icons, and info toasts use the given color resources.
        Toasty.Config.getInstance()
            .tintIcon(false)
            .allowQueue(true)
            .setRTL(true)
            .setInfoTextColor(R.color.white)
            .setInfoBgColor(R.color.j_line)
            .apply();
        AutoSize.initCompatMultiProcess(getContext())
        AutoSize.checkAndInit(getContext())
        // Initial sizes come from the same four helpers the listener uses, so the first adaptation
        // matches later ones; on a 1080x2340 portrait screen, width is 2340 and height is 1080.
        AutoSizeConfig.getInstance()
            .setCustomFragment(true) // 是否让框架支持自定义 Fragment 的适配参数
            .setAutoAdaptStrategy(DefaultAutoAdaptStrategy())
            .setExcludeFontScale(true) //是否排除字体的缩放比例, true 为不跟随系统字体大小的设置改变
            .setScreenHeight(onScreenHeight())
            .setScreenWidth(onScreenWidth())
            .setDesignWidthInDp(onDesignWidth())
            .setDesignHeightInDp(onDesignHeight())
            .setOnAdaptListener(object : onAdaptListener {
            // Sizes are recomputed before each adaptation, so a screen change since the last one
            // is picked up, and restart() applies them; scaling is based on width, which is the
            // long side here.
            override fun onAdaptBefore(target: Any?, activity: Activity?) {
                val screenHeight: Int = onScreenHeight()
                val screenWidth: Int = onScreenWidth()
                val designHeight: Int = onDesignHeight()
                val designWidth: Int = onDesignWidth()
                //在 Activity 适配之前配置 AutoSize 以保证 AutoSize 对 Activity 的兼容性
                AutoSizeConfig.getInstance()
                    .setScreenWidth(screenWidth)
                    .setScreenHeight(screenHeight)
                    .setDesignWidthInDp(designWidth)
                    .setDesignHeightInDp(designHeight)
                    .setBaseOnWidth(true)
                    .restart()
            }
            override fun onAdaptAfter(target: Any?, activity: Activity?) {}

            // 每次 Configuration 发生变化时 (通常指横竖屏切换), 此方法都会被调用
            override fun onConfigurationChanged(newConfig: Configuration) {
                // 始终按横屏处理
                AutoSizeConfig.getInstance().isVertical = false
                val screenHeight: Int = onScreenHeight()
                val screenWidth: Int = onScreenWidth()
                val designHeight: Int = onDesignHeight()
                val designWidth: Int = onDesignWidth()
                //在 configuration 发生变化之后配置 AutoSize 以保证旋转屏幕后的兼容性
                AutoSizeConfig.getInstance()
                    .setScreenWidth(screenWidth)
                    .setScreenHeight(screenHeight)
                    .setDesignWidthInDp(designWidth)
                    .setDesignHeightInDp(designHeight)
                    .setBaseOnWidth(true)
                    .restart()
            }
        })
        // Lets AutoSize scale both dp and sp units; sp still ignores the system font scale because
        // of setExcludeFontScale above.
        AutoSizeConfig.getInstance()
            .getUnitsManager()
            .setSupportDP(true)
            .setSupportSP(true)
        LitePal.initialize();
        JPlayTwitterManager.getInstance().twitterInit();
        AJLibInit.getInstance().onInit();
        EmojiManager.install(GoogleEmojiProvider());
        AppMonitor.get().initialize();
        // Full request and response bodies are logged in a debug build only (isDebug(true) before
        // init()).
        val interceptor = HttpLoggingInterceptor()
        interceptor.level = if (debug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        // The logging interceptor is added even when its level is NONE, in which case it logs
        // nothing.
        getConfigurator().withInterceptors(RequestInterceptor(), interceptor).configure();
        JPlayCrashUtils.getInstance().init(getContext());
        onGameRole().onUpLoadRole().initInfo();
        VoiceRoomHelper.getInstance().popToActivity(GiftBagV2Activity::class.java);
        PlateFromChanel.getInstance().init();
    }

    /**
     * Only the voice room is torn down; nothing else started by init() is undone, and isInit stays
     * true, so init() will not run again.
     */
    fun onTerminate() {
        VoiceRoomHelper.getInstance().onTerminate();
    }

    @JvmStatic
    fun getConfigurator(): Configurator {
        return Configurator.getInstance()
    }

    @JvmStatic
    fun getContext(): Application {
        return AppGlobals.getApplication()
    }

    @JvmStatic
    fun userEvent(): UserRingUpDelegate {
        return UserRingUpDelegate.getInstance()
    }

    @JvmStatic
    fun updateEvent(): UpdateDelegate {
        return UpdateDelegate.getInstance()
    }

    //支付
    @JvmStatic
    fun onPaying(): PayingDelegate {
        return PayingDelegate.getInstance()
    }


    //气泡点击
    fun floatClick(mActivity: Activity, arg: String) {
        SevenGioChiXF.getInstance().FloatClick(mActivity, arg)
    }

    @JvmStatic
    fun onGameRole(): GameRoleDelegate {
        return GameRoleDelegate.instance
    }

    @JvmStatic
    fun pickupMedia(): PickUpMediaHolder{
        return PickUpMediaHolder.getInstance()
    }

    /**
     * Creates the cache server from the application context on the first call and returns that
     * same instance afterwards.
     */
    fun getVideoProxy(): HttpProxyCacheServer {
        if (mCacheServer != null) {
            return mCacheServer!!
        }
        mCacheServer = HttpProxyCacheServer(getContext())
        return mCacheServer!!
    }

    //当前语言
    @JvmStatic
    fun locale(): Locale {
        // Fixed to Traditional Chinese, whatever the device language is.
        return Locale.TRADITIONAL_CHINESE;
    }

    /**
     * The design height is the smaller of the two design resources, so they may be given in either
     * orientation; with 640 and 360 in either order, this returns 360 and onDesignWidth returns
     * 640.
     */
    fun onDesignHeight(): Int {
        val height: Int = getContext().resources.getInteger(R.integer.screen_height)
        val width: Int = getContext().resources.getInteger(R.integer.screen_width)
        return Math.min(width, height)
    }

    fun onDesignWidth(): Int {
        val height: Int = getContext().resources.getInteger(R.integer.screen_height)
        val width: Int = getContext().resources.getInteger(R.integer.screen_width)
        return Math.max(width, height)
    }

    /**
     * Shorter side of the current screen, so the value stays the same in portrait and landscape.
     */
    fun onScreenHeight(): Int {
        return Math.min(ScreenUtils.getScreenHeight(), ScreenUtils.getScreenWidth())
    }

    fun onScreenWidth(): Int {
        return Math.max(ScreenUtils.getScreenHeight(), ScreenUtils.getScreenWidth())
    }

    /**
     * Only stores the flag; init() reads it, so set it before init() runs.
     */
    @JvmStatic
    fun isDebug(debug: Boolean) {
        this.debug = debug
    }

    @JvmStatic
    fun isDebug(): Boolean {
        return debug
    }
}
