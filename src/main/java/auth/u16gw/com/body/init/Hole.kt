/*
 * Holds two process-wide flags for the token-refresh flow: toRefreshToken means a refresh is still
 * wanted, and isRefreshToken means one succeeded or is not needed.
 */
package auth.u16gw.com.body.init

/**
 * 补漏工具类
 */
internal class Hole private constructor() {
    companion object {
        private var instance: Hole? = null

        val ins: Hole
            get() {
                val hole = instance
                if (hole != null) {
                    return hole
                } else {
                    return Hole().also { instance = it
                    }
                }
            }
    }

    var toRefreshToken: Boolean = true   //是否需要刷新token
    var isRefreshToken: Boolean = false   //是否刷新token
}
