/*
 * Draws a spinner of lineCount dots on a circle, where each dot's size and colour depend on its
 * position relative to a moving counter. onSizeChanged computes the geometry, and onDraw reads it
 * together with time. While running, increaseTask advances time, invalidates the view and reposts
 * itself every 80 ms. start and stop check isStart so the task is not queued twice, and attaching,
 * detaching and visibility changes call them.
 */
package auth.u16gw.im.views

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import auth.u16gw.com.R

import com.blankj.utilcode.util.ColorUtils

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sin

/**
 * 通用loading条
 */

class ImLoadingIcon @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private var isStart = false

    private var mRadius = 0f
    private var dotRadius = 0f//半径


    //移动时间
    private var time = 0

    private val paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }

    private val argbEvaluator = ArgbEvaluator()

    private var startColor = ContextCompat.getColor(context, R.color.im_white_2e)
    private var endColor = Color.WHITE

    private var lineCount = 8//几个指针

    private var avgAngle = 360f / lineCount

    private var avgRadian = Math.PI * 2 / lineCount
    private val mCenterPoint = PointF()

    init {
        val array = context.obtainStyledAttributes(
            attrs, R.styleable.ImLoadingIcon, 0, 0
        )

        endColor = array.getColor(R.styleable.ImLoadingIcon_mIconColors, endColor)
        // startColor is endColor at 10% alpha. In the layout editor the two are equal, so the
        // preview shows solid dots.
        startColor = if (isInEditMode) endColor else ColorUtils.setAlphaComponent(endColor, 0.1f)
        array.recycle()
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        mRadius = w.coerceAtMost(h) * 0.5f

        // Makes neighbouring dots just touch. A dot of radius r centred at R - r meets its
        // neighbour when (R - r)·sin(θ/2) = r. With 8 dots and R = 50, sin(π/8) ≈ 0.383 gives r ≈
        // 13.8.
        dotRadius = ((mRadius * sin(avgRadian * 0.5f)) / (1 + sin(avgRadian * 0.5f))).toFloat()

        mCenterPoint.set(w * 0.5f, h * 0.5f)

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.translate(mCenterPoint.x, mCenterPoint.y)
        // Rotating by -90 puts the first dot straight up. Each later dot sits a further -avgAngle
        // away.
        canvas.rotate(-90f, 0f, 0f)
        val offsetX = mRadius - dotRadius

        repeat(lineCount) {
            val step = abs(time + it)
            // Dot i gets 1 - ((time + i) % lineCount + 1) / lineCount, floored at 0.05. With time
            // 0 and 8 dots, dot 0 gets 0.875 and dot 7 gets 0.05, and each tick shifts the pattern
            // by one dot. The same fraction scales the radius and blends from startColor to
            // endColor.
            val fraction = max(0.05f, 1F - ((step % lineCount + 1) * 1f / lineCount))
            (argbEvaluator.evaluate(
                fraction, startColor, endColor
            ) as Int).apply {
                paint.color = this
            }
            canvas.drawCircle(
                offsetX, 0f, dotRadius * fraction, paint
            )
            canvas.rotate(-avgAngle, 0f, 0f)
        }
    }

    fun start() {
        if (isStart) return
        stop()
        isStart = true
        // The first step waits 80 ms. increaseTask then keeps itself running at the same interval
        // until stop removes it.
        postDelayed(increaseTask, 80)
    }

    private fun stop() {
        if (isStart.not()) return
        isStart = false
        removeCallbacks(increaseTask)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == VISIBLE) {
            start()
        } else {
            stop()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }

    private val increaseTask = object : Runnable {
        override fun run() {
            time += 1
            // Redraws the whole measured area on each tick.
            postInvalidate(0, 0, measuredWidth, measuredHeight)
            postDelayed(this, 80)
        }
    }
}
