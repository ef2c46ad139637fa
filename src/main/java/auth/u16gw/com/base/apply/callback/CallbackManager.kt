package auth.u16gw.com.base.apply.callback

/**
 * Global callbacks by name ("GameApi", "BgView"); a name with none registered gives null.
 */
class CallbackManager private constructor() {
    private val callbacks = HashMap<String, IGlobalCallback<Boolean>>()

    fun getCallback(tag: String): IGlobalCallback<Boolean>? = callbacks[tag]

    companion object {
        private val INSTANCE by lazy { CallbackManager() }

        @JvmStatic
        fun getInstance(): CallbackManager = INSTANCE
    }
}
