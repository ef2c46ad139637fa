/*
 * Captures the current activity as a Bitmap and hands it to a callback. takeScreenshot searches
 * the decor view tree for a SurfaceView first, then a TextureView, and falls back to
 * ScreenUtils.screenShot of the whole activity. The SurfaceView path is asynchronous: PixelCopy
 * delivers its result on the main looper, so call runs later. The TextureView and fallback paths
 * call back at once on the calling thread. The bitmap size for the SurfaceView path comes from
 * U16gwSDK's screen width and height, not from the view's own size.
 */
package auth.u16gw.com.body.paying.helper

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.TextureView
import android.view.ViewGroup

import auth.u16gw.com.body.entry.U16gwSDK

import com.blankj.utilcode.util.ScreenUtils

object Falcon2 {


    private const val TAG = "Falcon2"

    fun takeScreenshot(activity: Activity, call: (bitmap: Bitmap) -> Unit) {
        // The cast assumes the window's decor view is a ViewGroup, which both recursive searches
        // need.
        val rootView = activity.window.decorView as ViewGroup

        // 遍历视图层级，查找 SurfaceView / TextureView
        val surfaceView = findSurfaceView(rootView)
        if (surfaceView != null) {
            Log.d(TAG, "takeScreenshot: SurfaceView")
            takeScreenshotSurfaceView(surfaceView, call)
            return
        }

        val textureView = findTextureView(rootView)
        if (textureView != null) {
            Log.d(TAG, "takeScreenshot: TextureView")
            takeScreenshotTextureView(textureView, call)
            return
        }
        Log.d(TAG, "takeScreenshot: ScreenUtils.screenShot")
        // Reached only when neither search finds a view, so call runs synchronously here.
        call(ScreenUtils.screenShot(activity))
    }


    private fun takeScreenshotSurfaceView(surfaceView: SurfaceView, call: (bitmap: Bitmap) -> Unit) {
        val bmp = Bitmap.createBitmap(
            U16gwSDK.onScreenWidth(),
            U16gwSDK.onScreenHeight(),
            Bitmap.Config.ARGB_8888
        )
        val holder = surfaceView.holder
        // PixelCopy with a Surface source is asynchronous, and the listener is posted through a
        // main-looper Handler.
        PixelCopy.request(holder.surface, bmp, { i: Int ->
            if (i == PixelCopy.SUCCESS) {
                Log.d(TAG, "takeScreenshot: 11")
                call(bmp)
            } else {
                // On any result other than SUCCESS, the same bitmap is drawn onto the locked
                // surface canvas and passed to call. If an exception is thrown, call is skipped
                // and only the stack trace is printed.
                var canvas: Canvas? = null
                try {
                    canvas = holder.lockCanvas(null)
                    canvas?.drawBitmap(bmp, 0f, 0f, null)
                    call(bmp)
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // The canvas is posted back in finally only when lockCanvas returned one, so
                    // the surface is released even after an exception.
                    canvas?.let { holder.unlockCanvasAndPost(it) }
                }
            }
        }, Handler(Looper.getMainLooper()))
    }

    private fun takeScreenshotTextureView(textureView: TextureView, call: (bitmap: Bitmap) -> Unit) {
        val bmp = textureView.bitmap
        call(bmp);
    }

    // 递归查找SurfaceView
    private fun findSurfaceView(viewGroup: ViewGroup): SurfaceView? {
        val count = viewGroup.childCount
        var surfaceView: SurfaceView? = null
        // Every match overwrites the previous one, so the result is the last SurfaceView in
        // depth-first child order, not the first.
        for (i in 0 until count) {
            val child = viewGroup.getChildAt(i)
            if (child is SurfaceView) {
                surfaceView = child
            } else if (child is ViewGroup) {
                findSurfaceView(child)?.let { surfaceView = it }
            }
        }
        return surfaceView
    }

    // 递归查找TextureView
    private fun findTextureView(viewGroup: ViewGroup): TextureView? {
        val count = viewGroup.childCount
        var textureView: TextureView? = null
        // A direct TextureView child returns at once. A match found inside a child group is kept
        // only until a later sibling group or a direct child supplies another.
        for (i in 0 until count) {
            val child = viewGroup.getChildAt(i)
            if (child is TextureView) {
                return child
            } else if (child is ViewGroup) {
                findTextureView(child)?.let { textureView = it }
            }
        }
        return textureView
    }
}
