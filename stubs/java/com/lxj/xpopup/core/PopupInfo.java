/*
 * Holds one popup's options as public fields, whose initialisers set the defaults.
 */
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.SimpleCallback;

/**
 * Stand-in for XPopup's PopupInfo (the library is not served): the Builder's options for one popup.
 */
public class PopupInfo {
    public boolean hasShadowBg = true;
    public int shadowBgColor = 0x7F000000;
    public boolean hasStatusBar = true;
    public boolean hasNavigationBar = true;
    public boolean hasBlurBg;
    public boolean hasStatusBarShadow;
    public boolean moveUpToKeyboard = true;
    public boolean dismissOnBackPressed = true;
    public boolean dismissOnTouchOutside = true;
    public boolean isDestroyOnDismiss;
    public int popupWidth;
    public int popupHeight;
    public int maxWidth;
    public int maxHeight;
    public PopupPosition popupPosition;
    public View atView;
    public SimpleCallback xPopupCallback;
}
