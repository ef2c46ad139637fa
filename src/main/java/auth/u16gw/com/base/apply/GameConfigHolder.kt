/*
 * Keeps one holder per process for the current GameConfigBean; getConfig returns null until
 * setConfig stores a config.
 */
package auth.u16gw.com.base.apply

class GameConfigHolder private constructor() {

    private var mGameConfig: GameConfigBean? = null

    companion object {
        private var mHolder: GameConfigHolder? = null

        fun getInstance(): GameConfigHolder {
            // Created on the first call, with no synchronization.
            return mHolder ?: GameConfigHolder().also { mHolder = it }
        }
    }

    fun getConfig(): GameConfigBean? = mGameConfig

    fun setConfig(config: GameConfigBean?) { this.mGameConfig = config }
}
