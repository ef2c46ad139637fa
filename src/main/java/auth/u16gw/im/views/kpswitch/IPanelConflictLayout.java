package auth.u16gw.im.views.kpswitch;

public interface IPanelConflictLayout {

    /**
     * When flag is true, implementations skip the recommended panel height.
     */
    void setIgnoreRecommendHeight(boolean flag);

    /**
     * @return whether keyboard is showing.
     */
    boolean isKeyboardShowing();

    /**
     * @return whether panel is visible.
     */
    boolean isVisible();

    void handleShow();

    void handleHide();
}
