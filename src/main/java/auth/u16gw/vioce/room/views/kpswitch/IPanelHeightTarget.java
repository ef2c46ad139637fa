/*
 * Target that takes a peer height, reports its own height and hears keyboard changes.
 */
package auth.u16gw.vioce.room.views.kpswitch;

public interface IPanelHeightTarget {
    void refreshHeight(int peerHeight);

    int getHeight();

    void onKeyboardShowing(boolean isShowing);
}
