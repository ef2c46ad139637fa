/*
 * Lets a layout record the keyboard's state from the given Window.
 */
package auth.u16gw.vioce.room.views.kpswitch;

import android.view.Window;

public interface IFSPanelConflictLayout {
    /**
     * 记录键盘状态
     */
    void recordKeyboardStatus(Window window);
}
