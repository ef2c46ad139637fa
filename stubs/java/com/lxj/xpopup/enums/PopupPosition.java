package com.lxj.xpopup.enums;

/**
 * Stand-in for XPopup's PopupPosition (the library is not served).
 */
public enum PopupPosition {
    Left, Right, Top, Bottom
}
