/*
 * Singleton that hooks application-wide activity lifecycle callbacks to drive the SDK. When an
 * activity is created, it resets the picked-media holder, locks the activity to sensor landscape,
 * binds payment to it and fetches the game API URL. That fetch is retried until the configuration
 * is ready. Each resume re-runs the IM login, the emulator check and the pending-order query, then
 * shows the floating icon. Pause, stop and destroy hide the icon again.
 */
package auth.u16gw.com.body.app_monitor;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import auth.u16gw.com.base.bean.UserInfo;
import auth.u16gw.com.body.entry.U16gwSDK;
import auth.u16gw.com.body.floating.SevenGioChiXF;
import auth.u16gw.com.body.init.GameSdkServiceDelegate;
import auth.u16gw.com.body.util.HttpImpl;
import auth.u16gw.com.body.util.pick_up_media.PickUpMediaHolder;
import auth.u16gw.com.neck.paying.PayHelper;
import auth.u16gw.im.GameIm;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;

public class AppMonitor {
    private static final String TAG = "AppMonitor";
    /**
     * Set on the first initialize call; it is never reset.
     */
    private boolean isInit;

    //配置未就绪时延迟重试
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private AppMonitor() {
    }

    private static final class SingleHolder {
        private static final AppMonitor INSTANCE = new AppMonitor();
    }

    public static AppMonitor get() {
        return SingleHolder.INSTANCE;
    }

    /**
     * Only the first call registers callbacks. Later calls return at once, so no callback fires
     * twice per event.
     */
    public void initialize() {
        if (isInit) return;
        isInit = true;

        // 注册回调
        this.registerLifecycle();
    }

    private void registerLifecycle() {
        // The SDK application context must already be set, since registration goes through it.
        Application application = U16gwSDK.getContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.d(TAG, "onActivityCreated: " + activity.getClass().getSimpleName());

                // Order matters here. Payment is bound to the new activity before the API URL
                // request, which may run at once when the configuration is ready.
                PickUpMediaHolder.getInstance().clear();
                // force screen to landscape
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                // init Payment
                PayHelper.getInstance().init(activity);

                requestGameApiUrl(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.d(TAG, "onActivityStarted: " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d(TAG, "onActivityResumed: " + activity.getClass().getSimpleName());
                // Runs on every resume, not only the first, so each of these steps repeats
                // whenever any activity returns to the foreground.
                GameIm.getInstance().imLogin(null);
                HttpImpl.getInstance().isEmulator();
                queryHistoryOrder(activity);
                onShowFloating(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.d(TAG, "onActivityPaused: " + activity.getClass().getSimpleName());
                // Hiding the icon also schedules SevenGioChiXF to rebuild it about 555 ms later,
                // unless this is a JPlayBaseActivity.
                onHideFloating(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.d(TAG, "onActivityStopped: " + activity.getClass().getSimpleName());
                onHideFloating(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.d(TAG, "onActivityDestroyed: " + activity.getClass().getSimpleName());
                onHideFloating(activity);
            }
        });
    }

    /*查询用户订单 判断是否需要补单*/
    private void queryHistoryOrder(Activity activity) {
        String nameActivity = activity.getClass().getSimpleName();
        if (!U16gwSDK.getConfigurator().isReady()) {
            LogUtils.dTag(TAG, "queryHistoryOrder getConfigurator isReady: " + false);
            return;
        }

        GameSdkServiceDelegate.refreshToken(activity);

        if (UserInfo.isLoginOut()) {
            LogUtils.dTag(TAG, "queryHistoryOrder isLoginOut: " + true);
            return;
        }

        /*查询用户充值记录*/
        boolean isLoginActivity = nameActivity.equals("UserLoginActivity");
        PayHelper.getInstance().queryHistoryOrder(activity, isLoginActivity);
    }

    /**
     * Polls every 555 ms with no limit until the configuration is ready. Each retry targets
     * whichever activity is on top then, not the one originally created.
     */
    private void requestGameApiUrl(Activity activity) {
        if (U16gwSDK.getConfigurator().isReady()) {
            GameSdkServiceDelegate.getGameApi(activity);
        } else {
            mHandler.postDelayed(() -> requestGameApiUrl(ActivityUtils.getTopActivity()), 555);
        }
    }

    private void onHideFloating(Activity activity) {
        SevenGioChiXF.getInstance().onDestroy(activity);
    }

    /**
     * The icon is created before the user-info hint, and the update dialog is shown on every
     * resume.
     */
    private void onShowFloating(Activity activity) {
        SevenGioChiXF.getInstance().onCreate();
        SevenGioChiXF.getInstance().hintUserInfo();

        U16gwSDK.updateEvent().showDialog();
    }

}
