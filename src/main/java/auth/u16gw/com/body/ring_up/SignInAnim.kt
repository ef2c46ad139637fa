/*
 * Plays the sign-in panel's page transitions with YoYo: a content view rotates in from the top
 * left when it enters and rotates out toward the top left when it leaves, each over 500 ms. Its
 * mPreView is hidden while the entry runs and set GONE once it ends, while the exit first runs an
 * alpha animation on that view; callers of the exit may pass an end callback.
 */
package auth.u16gw.com.body.ring_up

import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import auth.u16gw.com.base.apply.CubicBezierInterpolatorLs
import auth.u16gw.com.base.apply.visibleAlphaAnimation
import auth.u16gw.com.base.gadgets.abs_view_holder.ViewHolderContentView

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

object SignInAnim {

    private const val mDuration = 500L

    fun enterInAnim(mContentView: ViewHolderContentView?) {
        // INVISIBLE rather than GONE, so the view keeps its layout space until the entry animation
        // ends.
        mContentView?.mPreView?.visibility = View.INVISIBLE
        onOpen(mContentView, 0L) {
            mContentView?.mPreView?.visibility = View.GONE
        }
    }

    fun exitAnim(
        mContentView: ViewHolderContentView?,
        onEnd: (() -> Unit)? = null
    ) {
        mContentView?.mPreView?.visibleAlphaAnimation()
        onClose(mContentView, onEnd = onEnd)
    }

    private fun onClose(
        mView: View?,
        mDelay: Long = 0L,
        onStart: (() -> Unit)? = null,
        onEnd: (() -> Unit)? = null
    ) {
        if (mView == null) return

        // A hidden view is made visible first; if it was never measured, measure(0, 0) passes two
        // unspecified specs so the view gets its wanted size before the animation plays.
        if (mView.visibility != View.VISIBLE) {
            mView.visibility = View.VISIBLE
            if (mView.measuredHeight + mView.measuredWidth <= 0)
                mView.measure(0, 0)
        }

        YoYo.with(Techniques.RotateOutUpLeft)
            .duration(mDuration)
            .delay(mDelay)
            .interpolate(AccelerateDecelerateInterpolator())
            .onStart {
                onStart?.invoke()
            }
            .onEnd {
                // Leaves the exited view GONE so it takes no space, and only then runs the
                // caller's onEnd.
                if (mView.visibility != View.GONE) mView.visibility = View.GONE
                onEnd?.invoke()
            }
            .playOn(mView)
    }

    private fun onOpen(
        mView: View?,
        mDelay: Long = 0L,
        onEnd: (() -> Unit)? = null
    ) {
        if (mView == null) return

        if (mView.visibility != View.VISIBLE) {
            mView.visibility = View.VISIBLE
            if (mView.measuredHeight + mView.measuredWidth <= 0)
                mView.measure(0, 0)
        }

        YoYo.with(Techniques.RotateInDownLeft)
            .duration(mDuration)
            .delay(mDelay)
            .interpolate(CubicBezierInterpolatorLs.Type.EASE_IN_OUT_CUBIC.create())
            .onEnd {
                onEnd?.invoke()
            }
            .playOn(mView)
    }
}
