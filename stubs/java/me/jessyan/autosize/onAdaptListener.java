package me.jessyan.autosize;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * Stand-in for AndroidAutoSize's onAdaptListener (the library is not served), with the
 * configuration hook the SDK's build of it has.
 */
public interface onAdaptListener {
    void onAdaptBefore(Object target, Activity activity);

    void onAdaptAfter(Object target, Activity activity);

    void onConfigurationChanged(Configuration newConfig);
}
