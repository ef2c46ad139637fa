package auth.u16gw.com.base.apply.timer

import android.os.Handler
import android.os.Looper

/**
 * A timer of whole seconds on the main thread. startTimer reports the first value at once and then
 * one a second (60, 59, ... 1 counting down from 60); when the duration is used up the end
 * listener runs and the timer stops. Starting again restarts it.
 */
class TimerDelegate private constructor() {
    private val mHandler = Handler(Looper.getMainLooper())
    private var mTimerListener: ITimerListener? = null
    private var mEndTimerListener: EndTimerListener? = null
    private var mDuration = 0L
    private var mIsCountDown = true
    private var mElapsed = 0L

    private val mTick = object : Runnable {
        override fun run() {
            if (mElapsed >= mDuration) {
                mEndTimerListener?.onTheEnd()
                return
            }
            mTimerListener?.onTimer(if (mIsCountDown) mDuration - mElapsed else mElapsed)
            mElapsed++
            mHandler.postDelayed(this, 1000L)
        }
    }

    fun setTimerListener(listener: ITimerListener?) {
        mTimerListener = listener
    }

    fun setEndTimerListener(listener: EndTimerListener?) {
        mEndTimerListener = listener
    }

    fun setDuration(duration: Long) {
        mDuration = duration
    }

    fun setIsCountDown(isCountDown: Boolean) {
        mIsCountDown = isCountDown
    }

    fun startTimer() {
        stopTimer()
        mElapsed = 0L
        mTick.run()
    }

    fun stopTimer() {
        mHandler.removeCallbacks(mTick)
    }

    companion object {
        @JvmStatic
        fun newInstance(): TimerDelegate = TimerDelegate()
    }
}
