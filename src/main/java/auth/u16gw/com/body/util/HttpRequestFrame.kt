/*
 * Shows a full-size loading overlay while a request runs and fades it out when the request ends or
 * the timeout passes. After inflation, onFinishInflate reuses a child with id
 * HttpRequestFrameLoading, or inflates and adds one. showLoading() and showContent() set
 * isHttpsRequest, start or stop a single CountDownTimer, and call checkHttpsRequest to apply
 * visibility. The timer's onFinish clears the flag on its own, so the overlay cannot stay up
 * longer than the timeout. endTimer runs on detach so no timer callback touches the view
 * afterwards.
 */
package auth.u16gw.com.body.util

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import auth.u16gw.com.R
import auth.u16gw.com.base.apply.ToastView
import auth.u16gw.com.base.apply.goneAlphaAnimation
import auth.u16gw.com.base.apply.visibleAlphaAnimation
import auth.u16gw.com.body.entry.U16gwSDK

/**
 * Overlay that shows a loading panel while a request runs and hides it again after at most
 * HTTPS_TIME_OUT.
 */
class HttpRequestFrame @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var mLoading: View? = null
    private var mPanel: View? = null
    private var isHttpsRequest = false
    private var countDownTimer: CountDownTimer? = null
    /**
     * The time left on the running timer; onTick keeps it. Each timer starts from HTTPS_TIME_OUT.
     */
    private var mHttpsLeftTime: Long = HTTPS_TIME_OUT
    /**
     * When false, checkHttpsRequest changes no visibility, but the flag and the timer still
     * update.
     */
    var showLoading: Boolean = true
    /**
     * Both branches leave the overlay and panel GONE. While the panel is visible and clickable, a
     * tap on it shows a waiting toast.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        mLoading = findViewById(R.id.HttpRequestFrameLoading)
        mPanel = mLoading?.findViewById(R.id.mPanel)
        if (mLoading != null) {
            mLoading?.visibility = View.GONE
            mPanel?.visibility = View.GONE
            mPanel?.setOnClickListener {
                ToastView.toastInfo(context, U16gwSDK.getContext().getString(R.string.on_request_waiting))
            }
        } else {
            // No overlay was declared in the layout, so one is inflated, given the expected id and
            // added last, which puts it on top of the other children.
            mLoading = View.inflate(context, R.layout.u16gw_request_frame_loading, null)
            mLoading?.id = R.id.HttpRequestFrameLoading
            mPanel = mLoading?.findViewById(R.id.mPanel)
            addView(mLoading, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            mLoading?.visibility = View.GONE
            mPanel?.visibility = View.GONE
            mPanel?.setOnClickListener {
                ToastView.toastInfo(context, U16gwSDK.getContext().getString(R.string.on_request_waiting))
            }
        }
    }


    /**
     * A second call while a timer runs does not restart it, so the timeout counts from the first
     * call.
     */
    fun showLoading() {
        isHttpsRequest = true
        startTimer()
        checkHttpsRequest()
    }

    fun showContent() {
        isHttpsRequest = false
        endTimer()
        checkHttpsRequest()
    }

    fun isHttpsRequest(): Boolean {
        return isHttpsRequest
    }

    private fun checkHttpsRequest() {
        if (showLoading) {
            if (isHttpsRequest) {
                mLoading.visibleAlphaAnimation()
                mPanel?.visibility = View.VISIBLE
            } else {
                mLoading.goneAlphaAnimation()
                mPanel?.visibility = View.GONE
            }
        }
    }

    private fun startTimer() {
        // A running timer is kept, so only one timer exists at a time.
        if (countDownTimer != null) return
        // 15 * 1000 gives 15000 ms in total, with a tick every 1000 ms.
        countDownTimer = object : CountDownTimer(HTTPS_TIME_OUT, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                mHttpsLeftTime = millisUntilFinished
            }

            // The timer has finished without showContent(), so the overlay is hidden as if the
            // request had ended.
            override fun onFinish() {
                countDownTimer = null
                isHttpsRequest = false
                checkHttpsRequest()
            }
        }
        countDownTimer?.start()
    }

    /**
     * Public, so callers can stop the timeout without changing visibility.
     */
    fun endTimer() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        endTimer()
    }

    companion object {
        private const val TAG = "HttpRequestFrame"
        private const val HTTPS_TIME_OUT: Long = 15 * 1000
    }
}
