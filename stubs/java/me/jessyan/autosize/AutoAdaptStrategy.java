package me.jessyan.autosize;

import android.app.Activity;

/**
 * Stand-in for AndroidAutoSize's AutoAdaptStrategy (the library is not served).
 */
public interface AutoAdaptStrategy {
    void applyAdapt(Object target, Activity activity);
}
