package auth.u16gw.com.neck.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import auth.u16gw.com.R
import auth.u16gw.com.base.JPlayBaseFragment
import auth.u16gw.com.base.apply.inflate
import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.com.body.util.pick_up_media.CopyManager
import auth.u16gw.com.body.util.pick_up_media.PickUpMediaEntity
import auth.u16gw.com.neck.common_util.UploadImgUtil

import com.blankj.utilcode.util.DebouncingUtils

/**
 * Lets the user pick a video and upload it. A debounced click on the upload view opens the SDK
 * video picker, and the picked file path is passed to UploadImgUtil.onUpLoadVideo. The first
 * uploaded result goes to FileVideoViewCallBack, after onShowLoading was sent when the upload
 * began. A set attachFragment supplies the upload's lifecycleScope; otherwise a null scope is
 * passed.
 */
class FileVideoView : FrameLayout {
    companion object {
        private const val TAG = "FileVideoView"
    }

    private var mCallBack: FileVideoViewCallBack? = null

    /**
     * The shorter constructors delegate here, so every creation path inflates the layout and wires
     * the click; if the upload view is missing, no listener is set.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        inflate(this, R.layout.chanel_file_video_view, true)
        this.findViewById<View>(R.id.sw_up_load_video_v1)?.let {
            it.setOnClickListener { v ->
                if (DebouncingUtils.isValid(v)) {
                    selectVideo()
                }
            }
        }
    }
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    fun setCallBack(mCallBack: FileVideoViewCallBack?) {
        this.mCallBack = mCallBack
    }

    private fun selectVideo() {
        // Throws ClassCastException if the view's context is not an AppCompatActivity.
        U16gwSDK.pickupMedia().startPickUpVideo(this.context as AppCompatActivity, object : CopyManager.CopyCallback {
            override fun onFinished(success: Boolean, mEntity: PickUpMediaEntity?) {
                // A null entity ends the flow silently; the success flag is not read.
                mEntity?.let {
                    sendVideoMsg(it.path)
                }
            }
        })
    }

    /**
     * Read at upload time, so the host can set it any time before the user picks a video.
     */
    var attachFragment: JPlayBaseFragment? = null
    private fun sendVideoMsg(path: String) {
        mCallBack?.onShowLoading()

        attachFragment?.let {
            UploadImgUtil.instance.onUpLoadVideo(listOf(path), it.lifecycleScope) { fileLs ->
                if (fileLs.isNotEmpty()) {
                    // Forwards only the first uploaded entry as a one-item list; an empty result
                    // sends nothing after onShowLoading.
                    mCallBack?.onResult(listOf(fileLs[0]))
                }
            }
        } ?: kotlin.run {
            UploadImgUtil.instance.onUpLoadVideo(listOf(path), null) { fileLs ->
                if (fileLs.isNotEmpty()) {
                    mCallBack?.onResult(listOf(fileLs[0]))
                }
            }
        }

    }
}
