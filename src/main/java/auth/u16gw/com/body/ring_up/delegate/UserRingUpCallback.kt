/*
 * Receives the login outcome from UserRingUpDelegate as a user JSON string, or an empty string
 * when no user is logged in.
 */
package auth.u16gw.com.body.ring_up.delegate

public interface UserRingUpCallback {
    fun onLoginResult(res: String)
}
