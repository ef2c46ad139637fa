package auth.u16gw.com.base.apply

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.LayoutRes
import auth.u16gw.com.base.global.SevenWAppGlobals
import com.bumptech.glide.Glide

/**
 * Fades the view in from transparent and leaves it VISIBLE.
 */
fun View?.visibleAlphaAnimation(duration: Long = 300L) {
    this ?: return
    animate().cancel()
    if (visibility != View.VISIBLE) {
        alpha = 0f
        visibility = View.VISIBLE
    }
    animate().alpha(1f).setDuration(duration).start()
}

/**
 * Fades the view out and leaves it GONE.
 */
fun View?.goneAlphaAnimation(duration: Long = 300L) {
    this ?: return
    animate().cancel()
    if (visibility == View.GONE) return
    animate().alpha(0f).setDuration(duration).withEndAction { visibility = View.GONE }.start()
}

/**
 * Slides the view in from the left edge of its parent and leaves it VISIBLE.
 */
fun View?.visibleFromLeftAnimation(duration: Long = 300L) {
    this ?: return
    animate().cancel()
    visibility = View.VISIBLE
    alpha = 1f
    translationX = -((parent as? View)?.width ?: width).toFloat()
    animate().translationX(0f).setDuration(duration).start()
}

fun inflate(parent: ViewGroup, @LayoutRes layoutId: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(parent.context).inflate(layoutId, parent, attachToRoot)

/**
 * Loads a network image, cropped to a circle (avatars, logos).
 */
fun ImageView?.netUrl(url: String) {
    this ?: return
    Glide.with(this).load(url).circleCrop().into(this)
}

/**
 * Loads a network image as it is.
 */
fun ImageView?.netUrlNor(url: String) {
    this ?: return
    Glide.with(this).load(url).into(this)
}

/**
 * Fetches an image into Glide's cache, so it shows at once when a screen needs it.
 */
fun onCacheImg(url: String) {
    if (url.isEmpty()) return
    Glide.with(SevenWAppGlobals.getContext()).load(url).preload()
}
