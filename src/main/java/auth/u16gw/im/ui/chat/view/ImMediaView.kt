/*
 * Draws a fixed media icon chosen by the ImType XML attribute, tinted with the primary color and
 * inset by 6 dp of padding on every side. The type is read once in init, so nothing here changes
 * the icon afterwards.
 */
package auth.u16gw.im.ui.chat.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import auth.u16gw.com.R

class ImMediaView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var mType: Int = TYPE_IMAGE

    companion object {
        const val TYPE_SERVICE = 0x01
        const val TYPE_IMAGE = 0x02
        const val TYPE_VIDEO = 0x03
    }

    init {
        val ta = context.obtainStyledAttributes(
            attrs,
            R.styleable.ImMediaView, 0, 0
        )
        // A missing attribute gives TYPE_IMAGE, and any value other than the three constants also
        // shows the image icon.
        mType = ta.getInt(R.styleable.ImMediaView_ImType, TYPE_IMAGE)
        ta.recycle()
        // The 6 dp value is scaled by screen density and truncated, for example to 12 px at
        // density 2.0.
        val padding = convertDpToPixel(6f).toInt()
        setPadding(padding, padding, padding, padding)
        val iv = ImageView(context)
        iv.background = null
        iv.setColorFilter(ContextCompat.getColor(context, R.color.im_color_primary))
        iv.scaleType = ImageView.ScaleType.CENTER_CROP
        iv.setImageResource(
            when (mType) {
                TYPE_SERVICE -> {
                    R.mipmap.im_service
                }
                TYPE_IMAGE -> {
                    R.mipmap.im_image
                }
                TYPE_VIDEO -> {
                    R.mipmap.im_video
                }
                else -> {
                    R.mipmap.im_image
                }
            }
        )
        // Each -1 is MATCH_PARENT, so the icon fills the area inside the padding.
        addView(iv, -1, -1)
    }


    private fun convertDpToPixel(dp: Float): Float {
        val metrics = context.resources.displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics)
    }

}
