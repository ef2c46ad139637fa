/*
 * Adds float views to the content frame of the top activity through a lazily created singleton,
 * removing any earlier attachment first. Icon floats get a touch listener that tells a tap from a
 * drag by the touch slop. While dragging it moves the view by translation, and on release it snaps
 * the view flush to the nearer side of its parent and reports that side through onInvalidate.
 */
package auth.u16gw.com.body.floatview

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout

import com.blankj.utilcode.util.ActivityUtils

/**
 * Puts float views over the top activity's content. The icon float drags, snaps to the nearer
 * side when let go (onInvalidate) and reports a tap (clickFloat).
 */
class FloatViewHelper private constructor() {

    companion object {
        private var sInstance: FloatViewHelper? = null

        @JvmStatic
        fun getInstance(): FloatViewHelper = sInstance ?: FloatViewHelper().also { sInstance = it }
    }

    /**
     * False when there is no live activity to show it on.
     */
    fun createFloatView(floatView: SevenGioChiFloatView, params: FrameLayout.LayoutParams): Boolean {
        val activity = ActivityUtils.getTopActivity() ?: return false
        if (activity.isFinishing) return false
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return false
        // Removing the view first keeps addView from rejecting a view that already has a parent.
        closeFloatView(floatView)
        if (floatView is SevenGioChiIconFloatView) floatView.setOnTouchListener(DragTouch())
        content.addView(floatView, params)
        return true
    }

    fun closeFloatView(floatView: SevenGioChiFloatView?) {
        (floatView?.parent as? ViewGroup)?.removeView(floatView)
    }

    private class DragTouch : View.OnTouchListener {
        private var mDownX = 0f
        private var mDownY = 0f
        private var mStartX = 0f
        private var mStartY = 0f
        private var isDrag = false

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            val floatView = v as SevenGioChiFloatView
            val parent = v.parent as? View ?: return false
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    mDownX = event.rawX
                    mDownY = event.rawY
                    mStartX = v.translationX
                    mStartY = v.translationY
                    isDrag = false
                    // Gives the float its current side with true on press; the release below
                    // passes false.
                    floatView.onInvalidate(isOnLeft(v, parent), true)
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX - mDownX
                    val dy = event.rawY - mDownY
                    // A move counts as a drag only after the finger travels more than the touch
                    // slop. Example: with a 16 px slop, a move of (10, 12) is 15.6 px and is still
                    // a tap.
                    if (!isDrag && Math.hypot(dx.toDouble(), dy.toDouble()) > ViewConfiguration.get(v.context).scaledTouchSlop) {
                        isDrag = true
                    }
                    if (isDrag) {
                        v.translationX = mStartX + dx
                        // Clamps the vertical move to the parent: -top puts the view's top edge at
                        // 0, and height - bottom puts its bottom edge at the parent's bottom.
                        v.translationY = (mStartY + dy).coerceIn(-v.top.toFloat(), (parent.height - v.bottom).toFloat())
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    val onLeft = isOnLeft(v, parent)
                    if (isDrag) {
                        // -left moves the left edge to x 0, and width - right moves the right edge
                        // to the parent's right edge.
                        v.translationX = if (onLeft) -v.left.toFloat() else (parent.width - v.right).toFloat()
                    }
                    floatView.onInvalidate(onLeft, false)
                    if (!isDrag && event.actionMasked == MotionEvent.ACTION_UP) floatView.clickFloat()
                }
            }
            return true
        }

        private fun isOnLeft(v: View, parent: View): Boolean {
            // Compares the view's centre (layout left plus translation) with the parent's centre.
            // Example: left 0, translationX 300 and width 100 in a 1080 px parent give 350 < 540,
            // so the view counts as on the left.
            return v.left + v.translationX + v.width / 2f < parent.width / 2f
        }
    }
}
