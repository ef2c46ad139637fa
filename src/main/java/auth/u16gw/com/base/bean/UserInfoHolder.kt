/*
 * Single shared holder, created on the first getInstance call, for the logged-in user and the role
 * parameters gathered so far.
 */
package auth.u16gw.com.base.bean

class UserInfoHolder private constructor() {

    private val mRoleInfoParam = LinkedHashMap<String, Any>()

    fun putAllRoleInfo(mParam: Map<String, Any>) {
        // Merges into the existing entries: a key that repeats is overwritten, other keys stay,
        // and order follows first insertion.
        mRoleInfoParam.putAll(mParam)
    }

    fun getRoleInfoParam(): Map<String, Any> {
        // Returns the backing map itself, so callers holding it see later merges.
        return mRoleInfoParam
    }

    private var mLogInUser: LogInUser? = null

    fun setLogInUser(mLogInUser: LogInUser?) {
        this.mLogInUser = mLogInUser
        // Setting a user also refreshes its cached token; passing null clears the user without any
        // decryption.
        mLogInUser?.refreshToken()
    }

    fun getLogInUser(): LogInUser? = mLogInUser

    companion object {
        @JvmStatic
        private var mHolder: UserInfoHolder? = null

        @JvmStatic
        fun getInstance(): UserInfoHolder {
                if (null != mHolder) {
                    return mHolder!!
                } else {
                    mHolder = UserInfoHolder()
                    return mHolder!!
                }
            }
    }

}
