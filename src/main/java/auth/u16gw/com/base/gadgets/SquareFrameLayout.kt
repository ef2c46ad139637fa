/*
 * Measures itself as a square. Children are measured with the width spec on both axes, and the
 * final size is the smaller of the measured width and height.
 */
package auth.u16gw.com.base.gadgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class SquareFrameLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attributeSet, defStyleAttr) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
        val w = measuredWidth;
        val h = measuredHeight;
        layoutParams
        val lastSize = Math.min(w, h)
        setMeasuredDimension(lastSize, lastSize)
    }
}
