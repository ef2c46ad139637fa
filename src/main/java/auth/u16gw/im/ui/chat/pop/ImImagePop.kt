/*
 * Shows one image in a bottom popup with a close button. onCreate loads imgUrl at imageSize into
 * the photo view through localImUrl and makes the close button dismiss the popup. On dismiss, the
 * system UI is hidden again when the host is an AppCompatActivity.
 */
package auth.u16gw.im.ui.chat.pop

import android.content.Context
import android.util.Size
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import auth.u16gw.com.R
import auth.u16gw.com.base.apply.hideSysUI
import auth.u16gw.im.helper.localImUrl
import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.core.BottomPopupView

class ImImagePop(context: Context) : BottomPopupView(context), View.OnClickListener {

    /**
     * imgUrl and imageSize are read only once, in onCreate. Set them before the popup is shown,
     * because later changes are not applied.
     */
    var imgUrl: String = ""

    //图片大小可以设置为动态的 具体业务需求进行处理
    var imageSize = Size(0, 0)

    override fun getImplLayoutId(): Int {
        return R.layout.im_image_pop
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.mClose)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.mPhotoView).localImUrl(imgUrl, imageSize)
    }

    /**
     * The height limit is 70% of the app screen height, truncated to whole pixels.
     */
    override fun getMaxHeight(): Int {
        return (ScreenUtils.getAppScreenHeight() * 0.7f).toInt()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mClose -> {
                dismiss()
            }
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        // Only an AppCompatActivity host gets hideSysUI; other hosts keep their current system UI.
        val con = activity
        if (con is AppCompatActivity) {
            con.hideSysUI()
        }
    }
}
