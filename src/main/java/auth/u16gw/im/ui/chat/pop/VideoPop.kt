/*
 * Plays a message's video in a bottom popup once the video has been downloaded. onCreate shows the
 * loading state and asks ImModelCreator to download the video for msgID. On success it shows the
 * player with the returned file path and dismisses the popup when playback ends. On failure it
 * shows the error state.
 */
package auth.u16gw.im.ui.chat.pop

import android.content.Context
import android.util.Log
import android.view.View
import auth.u16gw.com.R
import auth.u16gw.com.base.gadgets.loading_layout.LoadingLayout
import auth.u16gw.im.ui.chat.panel.ImModelCreator
import auth.u16gw.im.ui.chat.view.ImVideoView
import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.core.BottomPopupView

class VideoPop(context: Context) : BottomPopupView(context) {

    companion object {
        const val TAG = "VideoPop"
    }

    var postPath = ""
    /**
     * msgID is read only in onCreate, so it must be set before the popup is shown.
     */
    var msgID = ""

    override fun getImplLayoutId(): Int {
        return R.layout.im_video_pop
    }

    override fun onCreate() {
        super.onCreate()
        mLoading = findViewById(R.id.mLoading)
        mVideoView = findViewById(R.id.player_view)
        mLoading?.showLoading()
        ImModelCreator.downloadVideo(msgID) { success, filePath ->
            if (success) {
                Log.d(TAG, "onCreate: path $filePath")
                mLoading?.showContent()
                // setVideoPath starts playback at once if the video view is already attached;
                // otherwise playback starts when the view is attached.
                mVideoView?.setVideoPath(filePath)
                mVideoView?.onEnd = {
                    dismiss()
                }
            } else {
                mLoading?.showError()
            }
        }
        findViewById<View>(R.id.mClose).setOnClickListener {
            this.dismiss()
        }
    }

    override fun getMaxHeight(): Int {
        return (ScreenUtils.getAppScreenHeight() * 0.7f).toInt()
    }

    private var mLoading: LoadingLayout? = null
    private var mVideoView: ImVideoView? = null

}
