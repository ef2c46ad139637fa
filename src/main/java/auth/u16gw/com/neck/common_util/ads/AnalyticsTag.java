/*
 * Public string constants name analytics events and parameters, so every caller that logs an event
 * uses the same spelling for each key.
 */
package auth.u16gw.com.neck.common_util.ads;

public class AnalyticsTag {
    public static final String GAME_SIGN_IN = "sign_up";
    public static final String USER_ID = "userid";
    public static final String CREATE_ROLE = "create_game_role";
    public static final String IN_LOGIN = "login";
    public static final String OPEN_FIRST = "first_open";
    public static final String RECHARGE = "purchase";
    public static final String PURCHASE_USER = "purchase_user";
    public static final String CLICK_PAY_DIALOG = "click_purchase_dialog";
}
