/*
 * Opens a full-screen loading page that immediately hands the requested media type to the shared
 * selector helper and launches it. The companion entry points put the type in the "type" extra,
 * and onCreate reads it back, falling back to IMAGE.
 */
package com.example.my_media

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity

class SelectorActivity : AppCompatActivity() {
    private var type = ""

    companion object {
        private const val TAG = "SelectorActivity"
        fun imageEntry(context: Context) {
            entry(
                context,
                SelectorMediaEntity.IMAGE
            )
        }

        fun videoEntry(context: Context) {
            entry(
                context,
                SelectorMediaEntity.VIDEO
            )
        }

        /**
         * Only the type string travels in the intent; the selector helper itself is read from
         * SelectorMediaHolder.
         */
        private fun entry(context: Context, type: String) {
            val intent = Intent(context, SelectorActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val loadingLayout = FrameLayout(this).apply {
            // -1 is MATCH_PARENT, so the whole screen is tappable and any tap finishes the
            // activity.
            this.layoutParams = FrameLayout.LayoutParams(-1, -1)
            this.setOnClickListener { finish() }
            addView(
                ProgressBar(this@SelectorActivity, null, android.R.attr.progressBarStyle),
                FrameLayout.LayoutParams(
                    dp2px(46f).toInt(),
                    dp2px(46f).toInt(),
                    Gravity.CENTER
                )
            )
        }
        this.setContentView(loadingLayout)
        // A missing extra, for example when the activity is started directly, defaults to image
        // selection.
        type = intent.getStringExtra("type") ?: SelectorMediaEntity.IMAGE

        // If the holder has no selectorHelper, nothing is launched and only the spinner stays
        // until tapped.
        SelectorMediaHolder.getInstance().selectorHelper?.setType(type)
            ?.launch(this@SelectorActivity, true)


    }


    private fun dp2px(dp: Float): Float {
        // Converts using the screen density, so 46 dp at density 2.0 gives 92 px for the spinner.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics
        )
    }

}
