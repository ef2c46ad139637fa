package auth.u16gw.com.base.apply

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * A text whose styles go on a selection: the whole text at first, then the first occurrence of
 * what first() names (nothing when it does not occur).
 */
class JssSpannableString(private val context: Context, text: CharSequence) : SpannableString(text) {
    private var start = 0
    private var end = length

    fun first(target: String): JssSpannableString {
        start = toString().indexOf(target)
        end = if (start < 0 || target.isEmpty()) start else start + target.length
        return this
    }

    private fun span(what: Any): JssSpannableString {
        if (start >= 0 && end > start) setSpan(what, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun bold(): JssSpannableString = span(StyleSpan(Typeface.BOLD))

    fun textColor(@ColorRes color: Int): JssSpannableString = span(ForegroundColorSpan(ContextCompat.getColor(context, color)))

    fun textColorInt(@ColorInt color: Int): JssSpannableString = span(ForegroundColorSpan(color))

    /**
     * Draws the drawable, size by size pixels, in place of the selection.
     */
    fun addImgCenter(drawable: Drawable, size: Int): JssSpannableString {
        drawable.setBounds(0, 0, size, size)
        val align = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) DynamicDrawableSpan.ALIGN_CENTER else DynamicDrawableSpan.ALIGN_BASELINE
        return span(ImageSpan(drawable, align))
    }

    /**
     * Makes the selection a link in that colour; the text view is set up to pass the taps on.
     */
    fun onClick(textView: TextView, @ColorRes color: Int, onClick: () -> Unit): JssSpannableString {
        textView.movementMethod = LinkMovementMethod.getInstance()
        return span(object : ClickableSpan() {
            override fun onClick(widget: View) = onClick()

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(context, color)
                ds.isUnderlineText = false
            }
        })
    }
}
