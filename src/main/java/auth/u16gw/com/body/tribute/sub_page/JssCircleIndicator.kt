/*
 * Draws a row of circle dots for a banner indicator, the current one with the base paint and the
 * rest as 1dp outlines. Chained setters take resource ids, resolve them to colors or pixel sizes,
 * and store them in the indicator config. onMeasure then derives the radii and the row size from
 * those widths, and onDraw lays the dots out left to right using the same widths and spacing.
 * Nothing is measured or drawn when there is one item or none.
 */
package auth.u16gw.com.body.tribute.sub_page

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import auth.u16gw.com.R
import auth.u16gw.com.body.entry.U16gwSDK

import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.BaseIndicator

import kotlin.math.max

class JssCircleIndicator @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : BaseIndicator(context, attrs, defStyle) {
    /**
     * Outline paint for the dots that are not current; its color comes from onNormalColor.
     */
    private var mStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mNormalRadius = 0
    private var mSelectedRadius = 0
    private var maxRadius = 0
    private var overDraw = true

    init {
        mStrokePaint.style = Paint.Style.STROKE
        mStrokePaint.strokeWidth =
            U16gwSDK.getContext().getResources().getDimension(R.dimen.dp_1)
        // Radii are computed from the widths here and again in onMeasure, so later width setters
        // take effect on the next measure.
        mNormalRadius = config.normalWidth / 2
        mSelectedRadius = config.selectedWidth / 2
    }

    /**
     * Takes a color resource id, not a color value; the resolved color is stored and applied to
     * the paint of the current dot.
     */
    fun onSelectedColor(selectedColor: Int): JssCircleIndicator {
        indicatorConfig.selectedColor =
            ContextCompat.getColor(U16gwSDK.getContext(), selectedColor)
        mPaint.color = indicatorConfig.selectedColor
        return this
    }

    fun onNormalColor(mNormalColor: Int): JssCircleIndicator {
        indicatorConfig.normalColor =
            ContextCompat.getColor(U16gwSDK.getContext(), mNormalColor)
        mStrokePaint.color = indicatorConfig.normalColor
        return this
    }

    /**
     * Takes a dimension resource id, and the pixel size is truncated to Int.
     */
    fun onNormalWidth(normalWidth: Int): JssCircleIndicator {
        indicatorConfig.normalWidth =
            U16gwSDK.getContext().getResources().getDimension(normalWidth).toInt()
        return this
    }

    fun onSelectedWidth(selectedWidth: Int): JssCircleIndicator {
        indicatorConfig.selectedWidth =
            U16gwSDK.getContext().getResources().getDimension(selectedWidth).toInt()
        return this
    }

    fun onIndicatorSpace(indicatorSpace: Int): JssCircleIndicator {
        indicatorConfig.indicatorSpace =
            U16gwSDK.getContext().getResources().getDimension(indicatorSpace).toInt()
        return this
    }

    fun onMargins(mMargins: IndicatorConfig.Margins): JssCircleIndicator {
        indicatorConfig.margins = mMargins
        return this
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val count = indicatorConfig.indicatorSize
        if (count <= 1) return
        mNormalRadius = config.normalWidth / 2
        mSelectedRadius = config.selectedWidth / 2
        // The larger radius sets the shared vertical center, so dots of both sizes line up.
        maxRadius = max(mSelectedRadius, mNormalRadius)
        // The width is one selected dot, the other dots, and a space before, between and after
        // them. For example, 3 dots with selected 8, normal 6 and space 4 give 8 + 12 + 16 = 36
        // wide and 8 high.
        setMeasuredDimension(
            indicatorConfig.selectedWidth + indicatorConfig.normalWidth * (count - 1) + indicatorConfig.indicatorSpace * (count + 1),
            max(indicatorConfig.normalWidth, indicatorConfig.selectedWidth)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count: Int = indicatorConfig.indicatorSize
        if (count <= 1) return
        // Drawing starts after one leading space, which matches the measured width.
        var leftX = (indicatorConfig.indicatorSpace * 1f)
        for (i in 0 until count) {
            val radius: Int =
                if (indicatorConfig.currentPosition == i) mSelectedRadius else mNormalRadius
            val width: Int =
                if (indicatorConfig.currentPosition == i) indicatorConfig.selectedWidth else indicatorConfig.normalWidth
            if (indicatorConfig.currentPosition == i) {
                canvas.drawCircle(leftX + radius, maxRadius.toFloat(), radius.toFloat(), mPaint)
            } else {
                canvas.drawCircle(
                leftX + radius, maxRadius.toFloat(), radius.toFloat(), mStrokePaint
            )
            }
            // Advances past this dot and one space. In the example with the middle dot current,
            // the centers are at 7, 18 and 29, and leftX ends at 36, the measured width.
            leftX += width * 1f + indicatorConfig.indicatorSpace
        }
    }
}
