/*
 * A single callback, onLoginExit, with no arguments or result.
 */
package auth.u16gw.com.body.ring_up;

public interface UserRingUpExit {
    void onLoginExit();
}
