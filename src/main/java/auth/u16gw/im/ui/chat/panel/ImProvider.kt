package auth.u16gw.im.ui.chat.panel

import android.util.Size

import com.blankj.utilcode.util.SizeUtils

import kotlin.math.max
import kotlin.math.min

/**
 * Fits an image into a 180x120 dp box. Non-positive sizes get the full box, and sizes below both
 * caps are kept. Otherwise the width becomes the cap and the height scales by min/max of width and
 * cap: with a 360 px cap, 720x480 becomes 360x240.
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
            val scale = min(w, maxWidth) * 1f / max(w, maxWidth)
            h = (h * scale).toInt()
            w = maxWidth
        }
    } else {
        w = maxWidth
        h = maxHeight
    }
    return Size(w, h)
}
