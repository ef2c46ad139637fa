/*
 * Contract for panels that resize to the keyboard height and follow keyboard visibility.
 */
package auth.u16gw.im.views.kpswitch;

public interface IPanelHeightTarget {

    void refreshHeight(int keyboardHeight);

    /**
     * 获得面板高度
     */
    int getHeight();

    void onKeyboardShowing(boolean isShowing);


}
