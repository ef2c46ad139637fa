/*
 * Keeps one lazily created GameRoleDelegate behind instance; its onUpLoadRole builds and returns a
 * new default UpLoadRoleBean on every call.
 */
package auth.u16gw.com.body.game_role

class GameRoleDelegate private constructor() {

    companion object {

        @JvmStatic
        val instance: GameRoleDelegate
            get() {
                if (null != mInstance) return mInstance!!
                mInstance = GameRoleDelegate()
                return mInstance!!
            }

        private var mInstance: GameRoleDelegate? = null

    }

    /**
     * 角色上报
     */
    fun onUpLoadRole(): UpLoadRoleBean {

        return UpLoadRoleBean()

    }

}
