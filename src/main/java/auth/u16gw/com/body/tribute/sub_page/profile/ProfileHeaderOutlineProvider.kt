/*
 * Supplies a view outline that keeps the top corners square and rounds only the bottom corners by
 * 10dp, rebuilding one reused path on each request.
 */
package auth.u16gw.com.body.tribute.sub_page.profile

import android.graphics.Outline
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import android.view.ViewOutlineProvider

import com.blankj.utilcode.util.SizeUtils

class ProfileHeaderOutlineProvider : ViewOutlineProvider() {
    private val mPath = Path()
    private val mRect = RectF()
    override fun getOutline(view: View?, outline: Outline?) {
        val radius = (SizeUtils.dp2px(10f) * 1f)
        mRect.set(0f, 0f, (view?.width ?: 0) * 1f, ((view?.height ?: 0) * 1f))
        mPath.reset()
        mPath.moveTo(mRect.left, mRect.top)
        // The radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so the
        // four zeros keep the top corners square.
        mPath.addRoundRect(mRect, floatArrayOf(0f, 0f, 0f, 0f, radius, radius, radius, radius), Path.Direction.CCW)
        outline?.setConvexPath(mPath)

    }
}
