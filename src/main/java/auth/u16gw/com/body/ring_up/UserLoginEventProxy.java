/*
 * Read and write access to an agree-user-deal flag, plus an isAuthLogin query.
 */
package auth.u16gw.com.body.ring_up;

public interface UserLoginEventProxy {
    boolean isAgreeUserDeal();
    void setAgreeUserDeal(boolean agreeUserDeal);
    boolean isAuthLogin();
}
