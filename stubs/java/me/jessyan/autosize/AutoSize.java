/*
 * Static state comes from the first application passed to checkAndInit, and later calls are
 * ignored. Until then, or while a size it uses is 0, autoConvertDensityOfGlobal returns without
 * changing anything. The sp factor uses the font scale captured at that first call, so later
 * font-scale changes are not picked up.
 */
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * Stand-in for AndroidAutoSize (the library is not served). Once started, every activity is
 * adapted when it is created and started: the listener hears before and after, and the strategy
 * sets the activity's and the app's density so that the screen is as many dp wide (or high) as
 * the design; sp follows unless the font scale is excluded. Configuration changes go to the
 * listener.
 */
public class AutoSize {
    private static Application app;
    private static float initDensity;
    private static float initScaledDensity;

    /**
     * This stand-in runs in whatever process starts it.
     */
    public static void initCompatMultiProcess(Context context) {
        checkAndInit((Application) context.getApplicationContext());
    }

    public static void checkAndInit(Application application) {
        if (app != null) return;
        app = application;
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        initDensity = metrics.density;
        initScaledDensity = metrics.scaledDensity;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                adapt(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                adapt(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        application.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                onAdaptListener listener = AutoSizeConfig.getInstance().getOnAdaptListener();
                if (listener != null) listener.onConfigurationChanged(newConfig);
            }

            @Override
            public void onLowMemory() {
            }
        });
    }

    private static void adapt(Activity activity) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        onAdaptListener listener = config.getOnAdaptListener();
        if (listener != null) listener.onAdaptBefore(activity, activity);
        config.getAutoAdaptStrategy().applyAdapt(activity, activity);
        if (listener != null) listener.onAdaptAfter(activity, activity);
    }

    public static void autoConvertDensityOfGlobal(Activity activity) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        boolean onWidth = config.isBaseOnWidth();
        float screen = onWidth ? config.getScreenWidth() : config.getScreenHeight();
        float design = onWidth ? config.getDesignWidthInDp() : config.getDesignHeightInDp();
        if (screen <= 0 || design <= 0 || initDensity <= 0) return;
        float density = screen / design;
        float scaledDensity = density * (config.isExcludeFontScale() ? 1f : initScaledDensity / initDensity);
        for (DisplayMetrics metrics : new DisplayMetrics[]{activity.getResources().getDisplayMetrics(), app.getResources().getDisplayMetrics()}) {
            if (config.getUnitsManager().isSupportDP()) {
                metrics.density = density;
                metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
            }
            if (config.getUnitsManager().isSupportSP()) metrics.scaledDensity = scaledDensity;
        }
    }
}
