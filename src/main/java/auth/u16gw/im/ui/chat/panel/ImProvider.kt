package auth.u16gw.im.ui.chat.panel

import android.util.Size

import com.blankj.utilcode.util.SizeUtils

import kotlin.math.min

/**
 * Fits an image into a 180x120 dp box. Non-positive sizes get the full box, and sizes below both
 * caps are kept. Otherwise both sides scale by the smaller of the caps' ratios, which keeps the
 * aspect: with 360x240 px caps, 720x480 becomes 360x240 and 100x480 becomes 50x240.
 */
internal fun layoutParamsSize(
    mWidth: Int,
    mHeight: Int
): Size {
    var w = mWidth
    var h = mHeight
    val maxWidth = SizeUtils.dp2px(180f)
    val maxHeight = SizeUtils.dp2px(120f)
    if (w > 0 && h > 0) {
        if (w >= maxWidth || h >= maxHeight) {
            val scale = min(maxWidth * 1f / w, maxHeight * 1f / h)
            h = (h * scale).toInt()
            w = (w * scale).toInt()
        }
    } else {
        w = maxWidth
        h = maxHeight
    }
    return Size(w, h)
}
