package com.lxj.xpopup.interfaces;

/**
 * Stand-in for XPopup's OnConfirmListener (the library is not served).
 */
public interface OnConfirmListener {
    void onConfirm();
}
