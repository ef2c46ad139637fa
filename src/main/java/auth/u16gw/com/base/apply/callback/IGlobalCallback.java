/*
 * Callback that receives one value of type T.
 */
package auth.u16gw.com.base.apply.callback;

public interface IGlobalCallback<T extends Object> {

    void executeCallback(T t);

}
