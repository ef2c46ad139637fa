/*
 * Keeps easing curves as enum constants, each holding the two control points of a cubic bezier.
 */
package auth.u16gw.com.base.apply

import android.view.animation.Interpolator
import androidx.core.view.animation.PathInterpolatorCompat

/**
 * Named cubic-bezier easing curves.
 */
object CubicBezierInterpolatorLs {

    enum class Type(private val x1: Float, private val y1: Float, private val x2: Float, private val y2: Float) {
        EASE_IN_OUT_CUBIC(0.645f, 0.045f, 0.355f, 1f);

        /**
         * A new interpolator is built on every call.
         */
        fun create(): Interpolator = PathInterpolatorCompat.create(x1, y1, x2, y2)
    }
}
