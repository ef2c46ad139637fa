/*
 * A content view proxy that is also handed the login result, which may be null.
 */
package auth.u16gw.com.base.bean

import auth.u16gw.com.base.gadgets.abs_view_holder.ContentViewProxy

interface UserLoginContentProxy : ContentViewProxy {

    fun onLogInUser(response: LogInUser?)

}
