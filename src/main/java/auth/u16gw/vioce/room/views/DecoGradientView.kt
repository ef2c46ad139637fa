/*
 * Draws a border stroked with a rotating sweep gradient, plus a blurred white inner glow clipped
 * to the same rectangle. onSizeChanged centres the gradient, the animator writes an angle into
 * currentRotate and invalidates, and onDraw applies that angle through the shader's local matrix.
 * With control_anim false, layout and window attach or detach start and cancel the animator; with
 * it true, only start() and stop() do.
 */
package auth.u16gw.vioce.room.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.core.content.ContextCompat

import auth.u16gw.com.R

class DecoGradientView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * Outer border; it gets its shader in onSizeChanged, once the centre is known.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // 渐变描边
        style = Paint.Style.STROKE
        strokeWidth = 4f
    }

    private val innerShadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // 内部渐变白色
        color = Color.WHITE
        alpha = INIT_ALPHA
        style = Paint.Style.STROKE
        strokeWidth = 4f
        // A blur radius of 10 softens the white stroke into a glow; the clip in onDraw keeps only
        // its inner half.
        maskFilter = BlurMaskFilter(10f, BlurMaskFilter.Blur.NORMAL)
    }

    init {
        // Blur 的效果只能在软件绘制下生效
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    private var shader: SweepGradient? = null

    private var controlAnim = false

    init {
        context.obtainStyledAttributes(
            attrs,
            R.styleable.DecoGradientView,
            0,
            0,
        ).apply {
            controlAnim = getBoolean(R.styleable.DecoGradientView_control_anim, false)
            recycle()
        }
    }

    private val rect = RectF()
    private val rotateMatrix = Matrix()

    /**
     * No positions are passed, so the colours spread evenly around the sweep, and the white end
     * meets the blue start at the seam.
     */
    private val decoColors = intArrayOf(
        ContextCompat.getColor(context, R.color.voice_room_blue_color),
        ContextCompat.getColor(context, R.color.voice_room_pink_color),
        ContextCompat.getColor(context, R.color.voice_room_primary_color),
        ContextCompat.getColor(context, R.color.voice_room_white_color)
    )

    private var currentRotate = 0.0f

    /**
     * 此动画用于绘制时变换角度
     */
    private val animator = ValueAnimator.ofFloat(0f, 360f).apply {
        // One full turn every 3 seconds, restarting at 0 each cycle; the interpolator makes each
        // turn speed up and slow down rather than spin evenly.
        duration = 3000
        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.RESTART
        interpolator = AccelerateDecelerateInterpolator()
        addUpdateListener {
            currentRotate = it.animatedValue as Float
            invalidate()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        shader = SweepGradient(
            w * 0.5f,
            h * 0.5f,
            decoColors,
            null
        )
        paint.shader = shader
        // Without control_anim, the first layout starts rotation whenever it is not already
        // running; with it, start() and stop() alone decide.
        if (!controlAnim && !animator.isRunning) {
            animator.start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Insets the rectangle by half the stroke so the 4px stroke lies fully inside the view,
        // e.g. a 100x60 view gives 2,2 to 98,58.
        val outStroke = paint.strokeWidth * 0.5f
        rect.set(
            outStroke,
            outStroke,
            width - outStroke,
            height - outStroke
        )
        // Rotating the shader instead of the canvas turns only the colours; the rectangle stays
        // fixed.
        rotateMatrix.setRotate(currentRotate, width * 0.5f, height * 0.5f)
        shader?.setLocalMatrix(rotateMatrix)

        canvas.drawRoundRect(rect, 0f, 0f, paint)
        // Clipping before the glow hides the outward half of the blur, so the white shows only
        // inside the border.
        canvas.clipRect(rect)
        canvas.drawRoundRect(rect, 0f, 0f, innerShadowPaint)
    }

    companion object {
        private const val INIT_ALPHA = 100
    }

    fun start() {
        // 从外部控制动画开关
        if (!controlAnim) return
        animator.start()
    }

    fun stop() {
        // 从外部控制动画开关
        if (!controlAnim) return
        animator.cancel()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!controlAnim) {
            animator.start()
        }
    }

    override fun onDetachedFromWindow() {
        if (!controlAnim) {
            animator.cancel()
        }
        super.onDetachedFromWindow()
    }
}
