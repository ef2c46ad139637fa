package com.lxj.xpopup.core;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.enums.PopupPosition;

/**
 * Stand-in for XPopup's AttachPopupView (the library is not served): content next to the atView,
 * on the popupPosition side (below by default), or at that edge of the window with no atView;
 * always kept inside the window.
 */
public class AttachPopupView extends BasePopupView {
    public AttachPopupView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (implView == null) return;
        int w = implView.getMeasuredWidth();
        int h = implView.getMeasuredHeight();
        PopupPosition position = popupInfo.popupPosition == null ? PopupPosition.Bottom : popupInfo.popupPosition;
        View at = popupInfo.atView;
        int x;
        int y;
        if (at != null) {
            int[] atLoc = new int[2];
            int[] myLoc = new int[2];
            at.getLocationInWindow(atLoc);
            getLocationInWindow(myLoc);
            int ax = atLoc[0] - myLoc[0];
            int ay = atLoc[1] - myLoc[1];
            x = position == PopupPosition.Left ? ax - w : position == PopupPosition.Right ? ax + at.getWidth() : ax;
            y = position == PopupPosition.Top ? ay - h : position == PopupPosition.Bottom ? ay + at.getHeight() : ay;
        } else {
            x = position == PopupPosition.Left ? 0 : position == PopupPosition.Right ? getWidth() - w : (getWidth() - w) / 2;
            y = position == PopupPosition.Top ? 0 : position == PopupPosition.Bottom ? getHeight() - h : (getHeight() - h) / 2;
        }
        x = Math.max(0, Math.min(x, getWidth() - w));
        y = Math.max(0, Math.min(y, getHeight() - h));
        implView.layout(x, y, x + w, y + h);
    }
}
