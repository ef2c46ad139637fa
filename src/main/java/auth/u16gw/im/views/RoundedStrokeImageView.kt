/*
 * Draws an image clipped to a rounded rectangle or a circle, then draws a border of strokeWidth
 * along the same outline. The attributes are read once at construction. onDraw rebuilds the reused
 * path from the current size on every draw, so size changes need no extra handling.
 */
package auth.u16gw.im.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.withSave

import auth.u16gw.com.R

class RoundedStrokeImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val rectF = RectF()
    private val path = Path()
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
    }

    private var cornerRadius = 0
    private var strokeWidth = 0
    private var strokeColor = 0
    private var isCircle = false  // 是否是正圆

    init {
        context.obtainStyledAttributes(attrs, R.styleable.RoundedStrokeImageView, 0, 0)
            .apply {
                cornerRadius = getDimensionPixelSize(R.styleable.RoundedStrokeImageView_imCornerRadius, 0)
                strokeWidth = getDimensionPixelSize(R.styleable.RoundedStrokeImageView_imStrokeWidth, 0)
                strokeColor = getColor(R.styleable.RoundedStrokeImageView_imStrokeColor, 0)
                isCircle = getBoolean(R.styleable.RoundedStrokeImageView_imIsCircle, false)
                recycle()
            }
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        // The clip shape is inset by half the stroke. The stroke is centred on the same outline,
        // so its inner half covers the image edge and its outer half reaches the view edge.
        val halfStrokeWidth = strokeWidth.div(2f)
        path.reset()

        //图片裁剪
        if (isCircle) {
            // The radius is (min(w, h) - strokeWidth) / 2. A 100x80 view with a 4px stroke gets
            // radius 38 at (50, 40), and the stroke then spans 36 to 40, touching the top and
            // bottom edges. cornerRadius is not used for circles.
            path.addCircle(w.div(2f), h.div(2f), (w.coerceAtMost(h) - strokeWidth).div(2f), Path.Direction.CW)
        } else {
            rectF.set(halfStrokeWidth, halfStrokeWidth, w - halfStrokeWidth, h - halfStrokeWidth)
            path.addRoundRect(rectF, cornerRadius.toFloat(), cornerRadius.toFloat(), Path.Direction.CW)
        }
        path.also {
            // withSave restores the canvas after the image is drawn, so the border below is not
            // clipped.
            canvas.withSave {
                clipPath(it)
                super.onDraw(this)
            }
        }

        //绘制边框
        if (strokeWidth > 0) {
            strokePaint.color = strokeColor
            strokePaint.strokeWidth = strokeWidth.toFloat()
            if (isCircle) {
                canvas.drawCircle(w.div(2f), h.div(2f), (w.coerceAtMost(h) - strokeWidth).div(2f), strokePaint)
            } else {
                rectF.set(halfStrokeWidth, halfStrokeWidth, w - halfStrokeWidth, h - halfStrokeWidth)
                canvas.drawRoundRect(rectF, cornerRadius.toFloat(), cornerRadius.toFloat(), strokePaint)
            }

        }

    }

}
