/*
 * Lets the user pick an image and upload it. A debounced click on the upload view opens the SDK
 * image picker, and the picked file path goes to UploadImgUtil. The first uploaded result is then
 * passed to FileImageViewCallback, after onShowLoading was sent when the upload began. When
 * attachFragment is set, the upload runs in that fragment's lifecycleScope; otherwise a null scope
 * is passed.
 */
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

class FileImageView : FrameLayout {

    companion object {
        private const val TAG = "FileImageView"
    }

    private var mCallBack: FileImageViewCallback? = null

    /**
     * The other two constructors delegate here, so views built from XML and in code get the same
     * inflation and click handling; if the layout has no upload view, no listener is set.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        inflate(this, R.layout.chanel_file_image_view, true)

        this.findViewById<View>(R.id.sw_up_load_img_v1).let {
            it?.setOnClickListener { v ->
                if (DebouncingUtils.isValid(v)) {
                    selectImg()
                }
            }
        }
    }
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    fun setCallBack(mCallBack: FileImageViewCallback?) {
        this.mCallBack = mCallBack
    }

    private fun selectImg() {
        // The view's context must be an AppCompatActivity; any other context makes this cast throw
        // ClassCastException.
        U16gwSDK.pickupMedia().startPickUpImage(this.context as AppCompatActivity, object : CopyManager.CopyCallback {
            override fun onFinished(success: Boolean, mEntity: PickUpMediaEntity?) {
                // Only a non-null entity leads to an upload; the success flag is not read.
                mEntity?.let {
                    sendImgMsg(it.path)
                }
            }
        })
    }

    private fun sendImgMsg(path: String) {
        mCallBack?.onShowLoading()
        // attachFragment is read when the upload starts, not when the view is built.
        attachFragment?.let {
            UploadImgUtil.instance.onUploadImg(context, listOf(path), it.lifecycleScope) { fileLs ->
                if (fileLs.isNotEmpty()) {
                    // Only the first uploaded entry is forwarded, in a new one-item list; an empty
                    // result sends nothing after onShowLoading.
                    mCallBack?.onResult(listOf(fileLs[0]))
                }
            }
        } ?: kotlin.run {
            UploadImgUtil.instance.onUploadImg(context, listOf(path), null) { fileLs ->
                if (fileLs.isNotEmpty()) {
                    mCallBack?.onResult(listOf(fileLs[0]))
                }
            }
        }
    }

    var attachFragment: JPlayBaseFragment? = null
}
