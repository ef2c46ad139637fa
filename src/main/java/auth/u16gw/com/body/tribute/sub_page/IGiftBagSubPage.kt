/*
 * Contract that each tabbed sub-page implements: an id plus a tab icon and title, and default fade
 * handling of its root view. onPageOpenedStatus sets alpha at once, while the support visible and
 * invisible hooks animate alpha with deceleration over animateDuration, gated by isPageOpened.
 */
package auth.u16gw.com.body.tribute.sub_page

import android.view.View
import android.view.animation.DecelerateInterpolator

import androidx.core.view.ViewCompat

interface IGiftBagSubPage {
    fun onRootView(): View
    fun pageId(): Int
    fun icon(): Int
    fun title(): Int

    fun isPageOpened(): Boolean {
        return false
    }

    fun animateDuration(): Long {
        return 500L
    }

    fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        // Passing true gives alpha 0, and false gives 1.
        onRootView().alpha = if (mOpenedStatus) 0F else 1F
    }

    fun onPageSupportVisible() {
        val mRootView = onRootView()
        // With the default isPageOpened of false, this fade-in does not run.
        if (isPageOpened()) {
            ViewCompat.animate(mRootView).setDuration(animateDuration())
                .setInterpolator(DecelerateInterpolator()).alpha(1F).start()
        }
    }

    fun onPageSupportInvisible() {
        val mRootView = onRootView()
        // With the default isPageOpened of false, this fade-out runs every time.
        if (!isPageOpened()) {
            ViewCompat.animate(mRootView).setDuration(animateDuration())
                .setInterpolator(DecelerateInterpolator()).alpha(0F).start()
        }
    }
}
