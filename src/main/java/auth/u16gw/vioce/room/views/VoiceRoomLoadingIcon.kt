/*
 * Draws eight dots evenly spaced on a circle, each scaled and tinted by a factor that shifts one
 * slot every 80 ms, which gives a rotating fade pattern. A self-reposting runnable bumps a counter
 * and invalidates the view, and onDraw derives every dot's size and color from that counter. Dot
 * sizes come from the view's smaller side in onSizeChanged, so nothing meaningful is drawn before
 * layout. Starting and stopping follow visibility and window attachment, and a flag keeps at most
 * one runnable queued.
 */
package auth.u16gw.vioce.room.views

import android.animation.ArgbEvaluator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import auth.u16gw.com.R
import com.blankj.utilcode.util.ColorUtils
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sin

class VoiceRoomLoadingIcon @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {


    private var mRadius: Float = 0f
    private var dotRadius: Float = 0f

    /**
     * Tick counter; onDraw only uses it modulo lineCount, so only its remainder by 8 affects the
     * picture.
     */
    private var time: Int = 0
    private var paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val argbEvaluator = ArgbEvaluator()
    private var startColor: Int = 0
    private var endColor: Int = 0

    private var lineCount: Int = 8
    private var avgAngle: Float = 360f/ lineCount
    private var avgRadian: Double = 2* Math.PI / lineCount

    private var mCenterPoint = PointF()
    /**
     * Reposts itself every 80 ms until stop removes it, advancing time by one on each run.
     */
    private var increaseTask: Runnable = object : Runnable {
        override fun run() {
            time++
            postInvalidate(0,0, measuredWidth, measuredHeight);
            postDelayed(this,80L)
        }
    }


    init {
        startColor = ContextCompat.getColor(context, R.color.voice_room_white_color_40)
        endColor = Color.WHITE
        val ta: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.vrLoadingIcon, 0, 0)
        endColor = ta.getColor(R.styleable.vrLoadingIcon_vrIconColor, endColor)
        // The start color is the end color at 10% alpha, so a dot fades toward transparency as its
        // factor drops; the editor preview draws solid dots instead.
        startColor = if (isInEditMode) endColor else ColorUtils.setAlphaComponent(endColor, 0.1f)
        ta.recycle()
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mRadius = Math.min(w, h) * 0.5f
        // Sized so neighbouring full-size dots just touch: centres lie at radius R - r and are 2(R
        // - r)sin(π/8) apart, which equals 2r when r = R·sin(π/8)/(1+sin(π/8)); for a 100 px
        // square, R = 50 and r ≈ 13.8.
        dotRadius = (mRadius* sin(avgRadian*0.5f)/(1+sin(avgRadian*0.5f))).toFloat();
        mCenterPoint.set(w * 0.5f, h * 0.5f);
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.translate(mCenterPoint.x, mCenterPoint.y)
        // Turns the axes so the first dot, drawn on the positive x axis, lands at the top; each
        // loop pass then rotates a further 45° counter-clockwise.
        canvas.rotate(-90f, 0f, 0f)
        val offsetX: Float = mRadius - dotRadius
        for (idx in 0 until lineCount) {
            // Example at time 0: dot 0 gets percent 1/8 and alpha 0.875, while dot 7 gets percent
            // 1 and alpha 0, clamped to 0.05, so one dot per frame is nearly gone and that slot
            // moves as time grows.
            val percent = 1f * (abs(time + idx) % lineCount + 1) / lineCount
            val alpha = 1 - percent
            val a = max(0.05f, alpha)

            @ColorInt val color: Int = argbEvaluator.evaluate(
                a, startColor, endColor
            ) as Int
            paint.color = color
            // The same factor shrinks the radius, so the largest dot is drawn at 0.875 of full
            // size.
            canvas.drawCircle(offsetX, 0f, (dotRadius * a), paint)
            canvas.rotate(-avgAngle, 0f, 0f)
        }
    }

    fun start() {
        // Guard so that repeated calls from visibility changes and attachment don't queue a second
        // runnable, which would double the tick rate.
        if (isStart) return
        stop()
        isStart = true
        postDelayed(increaseTask,80L);
    }

    private var isStart: Boolean = false
    private fun stop() {
        if (!isStart) return
        isStart = false
        removeCallbacks(increaseTask)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == View.VISIBLE) {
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
}
