/*
 * Shows text with compound icons that are all scaled to one configured size and, optionally,
 * tinted. At construction the layout's icons are read in relative order, resized by scaledSize and
 * given the shared color filter, then installed with setCompoundDrawables. setDrawableLeft and
 * setDrawableTop repeat the resize-and-tint steps for one slot and then reinstall all four slots
 * from mDrawableArray. That array is the state that keeps the other icons in place.
 */
package auth.u16gw.im.views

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

import kotlin.math.max

class ImIconText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatTextView(context, attrs, defStyle) {

    /**
     * Starts as a dp value, but init replaces it with a pixel size taken from the attribute or
     * converted from 20dp. scaledSize treats it as pixels.
     */
    private var iconSize = 20f

    private var mDrawableArray = arrayOfNulls<Drawable>(4)

    private var iconColor: Int = 0
    private var iconColorFilter: ColorFilter? = null//图标着色


    private fun dp2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: 20dp at density 2.625 gives
        // 52.5 + 0.5, which becomes 53.
        return (dpValue * scale + 0.5f).toInt()
    }

    private fun scaledSize(drawable: Drawable?): Size {
        if (drawable == null) return Size(0, 0)
        val w = drawable.intrinsicWidth.toFloat()
        val h = drawable.intrinsicHeight.toFloat()
        // Taking the larger ratio makes the shorter side equal iconSize and keeps the aspect
        // ratio. With iconSize 60, a 30x15 drawable gets scale max(2, 4) = 4 and becomes 120x60.
        val scale = max(iconSize / w, iconSize / h)
        return Size((w * scale).toInt(), (h * scale).toInt())
    }

    fun setDrawableLeft(mDrawable: Drawable) {
        mDrawableArray.apply {
            val size = scaledSize(mDrawable)
            mDrawable.setBounds(0, 0, size.width, size.height)
            iconColorFilter?.let {
                mDrawable.colorFilter = it
            }
            this[0] = mDrawable
        }

        // All four slots are passed again so the icons set earlier stay in place. Only slot 0
        // changed.
        setCompoundDrawables(mDrawableArray[0], mDrawableArray[1], mDrawableArray[2], mDrawableArray[3])
    }

    fun setDrawableTop(mDrawable: Drawable) {
        mDrawableArray.apply {
            val size = scaledSize(mDrawable)
            mDrawable.setBounds(0, 0, size.width, size.height)
            iconColorFilter?.let {
                mDrawable.colorFilter = it
            }
            this[1] = mDrawable
        }

        // Same as for the left icon, but only slot 1 changes.
        setCompoundDrawables(mDrawableArray[0], mDrawableArray[1], mDrawableArray[2], mDrawableArray[3])
    }

    init {
        val defaultColor = ContextCompat.getColor(context, tempColorId)
        val array = context.obtainStyledAttributes(
            attrs,
            R.styleable.ImIconText,
            0,
            0
        )
        // The default is 20dp converted to pixels, so from here on iconSize is always in pixels.
        iconSize = array.getDimensionPixelSize(R.styleable.ImIconText_im_text_icon_size, dp2px(context, iconSize)) * 1.0F
        iconColor = array.getColor(R.styleable.ImIconText_im_text_icon_color, defaultColor)

        array.recycle()

        // The tint is created only when the colour differs from the transparent default. With no
        // attribute, or with transparent given explicitly, the icons keep their own colours.
        if (iconColor != defaultColor) {
            iconColorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
        }

        //处理icon
        mDrawableArray = compoundDrawablesRelative.also {
            // The array is in start, top, end, bottom order and is passed to setCompoundDrawables
            // as left, top, right, bottom. A layout's left or right icon fills an empty start or
            // end slot.
            if (it[0] == null) it[0] = compoundDrawables[0]
            if (it[2] == null) it[2] = compoundDrawables[2]
            it.forEachIndexed { index, mDrawable ->
                val size = scaledSize(mDrawable)
                it[index]?.apply {
                    setBounds(0, 0, size.width, size.height)
                    //同一个 drawable 设置笼罩效果后，别处引用该 drawable 就会一起生效
                    iconColorFilter?.let {
                        colorFilter = it
                    }
                }
            }
        }


        setCompoundDrawables(mDrawableArray[0], mDrawableArray[1], mDrawableArray[2], mDrawableArray[3])
    }

    companion object {
        /**
         * Serves as the "no tint" marker that init compares the attribute colour against.
         */
        const val tempColorId: Int = android.R.color.transparent
    }
}
