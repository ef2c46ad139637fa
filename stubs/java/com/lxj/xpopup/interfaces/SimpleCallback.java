package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

/**
 * Stand-in for XPopup's SimpleCallback (the library is not served): told when a popup closes.
 */
public class SimpleCallback {
    public void onDismiss(BasePopupView popupView) {
    }
}
