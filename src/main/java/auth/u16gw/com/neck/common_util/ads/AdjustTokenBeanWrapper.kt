/*
 * Keeps the loaded name-to-token list and turns an event name into an AdjustEvent carrying its
 * token, or null when no entry matches.
 */
package auth.u16gw.com.neck.common_util.ads

import com.adjust.sdk.AdjustEvent

class AdjustTokenBeanWrapper private constructor() {

    companion object {
        private var instance: AdjustTokenBeanWrapper? = null

        fun getInstance(): AdjustTokenBeanWrapper {
            return instance ?: AdjustTokenBeanWrapper().also {
                instance = it
            }
        }
    }

    private val mLs = mutableListOf<AdjustTokenBean>()

    /**
     * Replaces the whole list; passing an empty list removes every token.
     */
    fun addAll(beans: List<AdjustTokenBean>) {
        mLs.clear()
        mLs.addAll(beans)
    }

    private fun search(eventName: String): AdjustTokenBean? {
        // Linear scan; when names are duplicated, the first entry wins.
        for (bean in mLs) {
            if (bean.name == eventName) {
                return bean
            }
        }
        return null
    }

    fun createAdjustEvent(eventName: String): AdjustEvent? {
        return search(eventName)?.let {
            AdjustEvent(it.token)
        }
    }
}
