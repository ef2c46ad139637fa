/*
 * Contract for layouts that record keyboard status from a given Window.
 */
package auth.u16gw.im.views.kpswitch;

import android.view.Window;

public interface IFSPanelConflictLayout {

    void recordKeyboardStatus(Window window);



}
