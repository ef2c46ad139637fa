/*
 * Panel layout contract: report visibility and keyboard state, show or hide, optionally ignore
 * recommended height.
 */
package auth.u16gw.vioce.room.views.kpswitch;

public interface IPanelConflictLayout {
    boolean isVisible();

    boolean isKeyboardShowing();

    void handleShow();

    void handleHide();

    /**
     * 忽略推荐高度
     */
    void setIgnoreRecommendHeight(boolean isIgnore);
}
