/*
 * Payment result callback that also serves as a login callback, with a no-op default for the login
 * result.
 */
package auth.u16gw.com.body.paying.delegate;

import auth.u16gw.com.body.ring_up.delegate.UserRingUpCallback;

public interface IPayListener extends UserRingUpCallback {
    /**
     * 成功回调
     */
    void success(String packageName);

    /**
     * 支付失败
     */
    void error();

    /**
     * The no-op default means pay listeners need not handle login, so one can be passed to onLogin
     * as it is.
     */
    @Override
    default void onLoginResult(String msg) {

    }
}
