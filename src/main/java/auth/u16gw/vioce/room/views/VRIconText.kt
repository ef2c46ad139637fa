/*
 * A text view that resizes its compound drawables to one icon size and can tint them. The
 * constructor reads vr_text_icon_size and vr_text_icon_color, and builds a SRC_IN filter when a
 * colour was given. It then rescales every drawable from XML and reinstalls them with explicit
 * bounds. The setters apply the same scaling and tint to one slot, then reinstall all four from
 * mDrawableArray, which keeps the current drawables between calls.
 */
package auth.u16gw.vioce.room.views

import android.content.Context
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Size

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import auth.u16gw.com.R

class VRIconText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    // vr_text_icon_size
    private var iconSize = 20f

    // vr_text_icon_color
    private var iconColor = 0

    private var iconColorFilter: ColorFilter? = null

    //静态 默认颜色 tempColorId
    companion object {

        const val tempColorId = android.R.color.transparent
    }

    /**
     * Slots are indexed 0 to 3 as returned by compoundDrawablesRelative, and passed to
     * setCompoundDrawables in that order.
     */
    private var mDrawableArray = Array<Drawable?>(4) { null }

    init {
        //初始化颜色
        val defaultColor = ContextCompat.getColor(context, tempColorId)
        context.obtainStyledAttributes(
            attrs, R.styleable.VRIconText, 0, 0
        ).apply {
            // Converts the 20dp default to pixels as the fallback, e.g. 40 at density 2, used only
            // when the size attribute is absent.
            iconSize = context.dp2px(iconSize).let {
                getDimensionPixelSize(R.styleable.VRIconText_vr_text_icon_size, it)
            }.toFloat()

            iconColor = getColor(R.styleable.VRIconText_vr_text_icon_color, defaultColor)
            recycle()
        }
        // 1、初始化
        // 获取TextVIew上下左右的Drawable
        if (iconColor != defaultColor) {
            iconColorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
        }
        mDrawableArray = compoundDrawablesRelative
        // 2、遍历改变大小
        mDrawableArray.forEachIndexed { index, drawable ->
            val size = scaledSize(drawable)
            mDrawableArray[index] = drawable?.apply {
                setBounds(0, 0, size.width, size.height)
                iconColorFilter?.also { colorFilter = it }
            }
        }
        // 3、设置它们
        setCompoundDrawables(
            mDrawableArray[0],
            mDrawableArray[1],
            mDrawableArray[2],
            mDrawableArray[3]
        )
    }

    private fun Context.dp2px(dpValue: Float): Int {
        val scale = resources.displayMetrics.density
        // Adding 0.5 rounds to nearest instead of truncating, e.g. 3 x 1.5 = 4.5 becomes 5.
        return (dpValue * scale + 0.5f).toInt()
    }

    private fun scaledSize(drawable: Drawable?): Size {
        drawable ?: return Size(0, 0)
        val w = drawable.intrinsicWidth.toFloat()
        val h = drawable.intrinsicHeight.toFloat()
        // Taking the larger ratio makes the shorter side equal iconSize and keeps the aspect
        // ratio, e.g. 20x10 with iconSize 40 scales by 4 to 80x40.
        val scale = maxOf(
            iconSize / w,
            iconSize / h
        )
        return Size((w * scale).toInt(), (h * scale).toInt())
    }

    fun setDrawableLeft(mDrawable: Drawable?) {
        // A null drawable clears the left slot.
        mDrawableArray[0] = mDrawable?.apply {
            val size = scaledSize(this)
            setBounds(0, 0, size.width, size.height)
            iconColorFilter?.also { colorFilter = it }
        }
        // All four slots are set again because setCompoundDrawables replaces every side at once.
        setCompoundDrawables(
            mDrawableArray[0],
            mDrawableArray[1],
            mDrawableArray[2],
            mDrawableArray[3]
        )
    }

    fun setDrawableTop(mDrawable: Drawable) {
        mDrawableArray[1] = mDrawable.apply {
            val size = scaledSize(this)
            setBounds(0, 0, size.width, size.height)
            iconColorFilter?.also { colorFilter = it }
        }
        setCompoundDrawables(
            mDrawableArray[0],
            mDrawableArray[1],
            mDrawableArray[2],
            mDrawableArray[3]
        )
    }
}
