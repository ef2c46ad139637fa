/*
 * Host activity that shows a centred spinner while the system media picker runs, choosing image or
 * video from the type extra. Tapping the background finishes it, and the picker is launched with
 * auto-finish, so it also closes once a pick or cancellation comes back.
 */
package auth.u16gw.im.pick_up_media

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar

import auth.u16gw.com.base.JPlayBaseActivity

import com.blankj.utilcode.util.SizeUtils

class PickUpActivity :JPlayBaseActivity(){

    private var type = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mRootView = FrameLayout(this).apply {
            layoutParams = FrameLayout.LayoutParams(-1,-1)
            setOnClickListener {
                finish()
            }
            addView(
                ProgressBar(this@PickUpActivity,null,android.R.attr.progressBarStyle), FrameLayout.LayoutParams(
                    SizeUtils.dp2px(46f),SizeUtils.dp2px(46f), Gravity.CENTER
                ))
        }
        setContentView(mRootView)
        // A missing extra falls back to images.
        type = intent.getStringExtra("type")?: PickUpMediaEntity.IMAGE

        // When the holder has no helper, no picker opens and the screen stays until tapped.
        PickUpMediaHolder.getInstance().pickUpHelper?.apply {
            setType(type).launch(this@PickUpActivity, true)
        }
    }

    companion object {
        private const val TAG = "PickUpActivity"

        fun imageEntry(context: Context) {
            entry(context, PickUpMediaEntity.IMAGE)
        }

        fun videoEntry(context: Context) {
            entry(context, PickUpMediaEntity.VIDEO)
        }

        /**
         * Callers use imageEntry or videoEntry; the type string travels as the extra read in
         * onCreate.
         */
        private fun entry(context: Context,type: String) {
            val intent = Intent(context,PickUpActivity::class.java).apply {
                putExtra("type",type)
            }
            context.startActivity(intent)
        }
    }
}
