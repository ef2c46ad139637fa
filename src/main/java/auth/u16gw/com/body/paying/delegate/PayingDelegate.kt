/*
 * A single shared instance holds one IPayListener: onPlayingParam stores it and returns a new
 * PlayingParamBuilder, getIPayListener reads it back, and payingEnd clears it so later reads get
 * null.
 */
package auth.u16gw.com.body.paying.delegate

class PayingDelegate private constructor() {

    companion object {
        private var mInstance: PayingDelegate? = null

        @JvmStatic
        fun getInstance(): PayingDelegate {
            return mInstance ?: PayingDelegate().also {
                mInstance = it
            }
        }


    }

    private var iPayListener: IPayListener? = null

    public fun getIPayListener(): IPayListener? {
        return iPayListener
    }

    fun onPlayingParam(iPayListener: IPayListener): PlayingParamBuilder {
        this.iPayListener = iPayListener
        return PlayingParamBuilder()
    }

    fun payingEnd() {
        this.iPayListener = null
    }

}
