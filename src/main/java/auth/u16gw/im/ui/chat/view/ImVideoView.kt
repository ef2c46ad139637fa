/*
 * Plays a local video file with ExoPlayer and lays a custom control layer over it: play/pause, a
 * seek bar and the current and total times. During playback the control layer fades out after
 * three seconds. The player is built only once the view is attached and a path has been set,
 * through onAttachedToWindow or setVideoPath in either order, and it is released on detach. Player
 * events drive the UI: buffering shows a spinner, the ready state sets the duration and starts the
 * progress loop, and the ended state calls onEnd. Touches on the player view show or toggle the
 * controls and restart the shared hideAction timer on the main handler.
 */
package auth.u16gw.im.ui.chat.view

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import auth.u16gw.com.R
import auth.u16gw.im.views.ImLoadingIcon
import com.blankj.utilcode.util.ThreadUtils
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import java.io.File
import java.util.Locale

class ImVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * An empty path means there is no video yet, and initializePlayer returns without building a
     * player while it is empty.
     */
    private var mVideoPath = ""

    private val mPlayerView: PlayerView
    private val customUiLayer: View
    private val seekBar: SeekBar

    /**
     * The player is null before initializePlayer runs and after detach, and every use goes through
     * a null-safe call.
     */
    private var player: SimpleExoPlayer? = null

    // 是否正在拖动进度条
    private var isSeeking = false

    // 3秒后自动隐藏控制栏的任务
    private val hideAction: Runnable = Runnable {
        toggleUi(false)
    }

    init {
        inflate(context, R.layout.im_video_view, this)
        mPlayerView = findViewById(R.id.playerView)
        customUiLayer = findViewById(R.id.custom_ui_layer)
        seekBar = findViewById(R.id.video_seekbar)


        // 点击播放画面时，切换自定义UI的显示和隐藏
        mPlayerView.setOnClickListener {
            // Visibility changes only when a fade ends, so a tap during a fade acts on the state
            // from before the fade.
            toggleUi(customUiLayer.visibility != VISIBLE)
        }


        // 进度条拖动监听
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only drags by the user update the time text here; during playback the progress
                // loop updates it.
                if (fromUser) {
                    // 用户拖动进度条时，更新当前时间文本
                    findViewById<TextView>(R.id.tv_current_time).text = formatTime(progress.toLong())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isSeeking = true
                ThreadUtils.getMainHandler().removeCallbacks(hideAction) // 拖动时取消隐藏
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isSeeking = false
                // The seek bar range is in milliseconds, because its max is set to the duration,
                // so progress goes to seekTo unchanged.
                player?.seekTo(seekBar?.progress?.toLong() ?: 0)
                resetHideTimer() // 拖动结束后，重置隐藏倒计时
            }
        })

        // 播放/暂停按钮点击
        findViewById<View>(R.id.btn_play_pause).setOnClickListener { v ->
            onViewClick(v)
        }
    }

    /**
     * Minutes wrap at 60, so hours are dropped: 3,725,000 ms is 62 min 5 s and shows as "02:05".
     */
    private fun formatTime(ms: Long): String {
        // 将毫秒时间转换为 "分:秒" 格式的字符串
        val sec = (ms / 1000) % 60
        val min = (ms / (1000 * 60)) % 60
        return String.format(Locale.getDefault(), "%02d:%02d", min, sec)
    }

    private fun onViewClick(v: View) {
        if (R.id.btn_play_pause == v.id) {
            // 点击播放/暂停按钮
            player?.let { player ->
                if (player.isPlaying) player.pause() else player.play()
            }
            resetHideTimer() // 用户交互后，重置隐藏倒计时
        }
    }

    /**
     * Visibility is switched only in the end action, 300 ms later. So a layer that is GONE when
     * shown appears only after the fade has finished.
     */
    private fun toggleUi(show: Boolean) {
        customUiLayer.animate()
            .alpha(if (show) 1.0f else 0.0f)
            .setDuration(300)
            .withEndAction {
                customUiLayer.visibility = if (show) VISIBLE else GONE
            }
            .start()
        if (show) resetHideTimer() // 如果是显示操作，就重置倒计时
    }

    private fun resetHideTimer() {
        // Removing before posting keeps at most one hide pending; none is posted while paused.
        ThreadUtils.getMainHandler().removeCallbacks(hideAction)
        if (player?.isPlaying == true) ThreadUtils.getMainHandler().postDelayed(hideAction, HIDE_DELAY_MS)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        initializePlayer()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The pending hide is removed and the player released before the view goes away. Setting
        // player to null makes a later attach build a new player, and it also stops the progress
        // loop.
        ThreadUtils.getMainHandler().removeCallbacks(hideAction)
        player?.release()
        player = null
    }

    private fun initializePlayer() {
        if (mVideoPath.isEmpty()) {
            return
        }
        player = SimpleExoPlayer.Builder(context).build()
        mPlayerView.player = player

        // The path is treated as a local file and turned into a file URI.
        val mediaItem = MediaItem.fromUri(Uri.fromFile(File(mVideoPath)))
        player?.setMediaItem(mediaItem)
        player?.prepare()
        player?.playWhenReady = true // 准备好后自动播放

        // 添加播放器状态监听
        player?.addListener(object : Player.EventListener {
            override fun onPlaybackStateChanged(state: Int) {
                // 根据播放状态更新UI
                findViewById<ImLoadingIcon>(R.id.loading_view).visibility =
                    if (state == Player.STATE_BUFFERING) VISIBLE else GONE
                // The duration is in milliseconds, which matches the seek bar range and
                // formatTime.
                if (state == Player.STATE_READY) {
                    // 视频准备好了，设置总时长
                    findViewById<TextView>(R.id.tv_total_time).text =
                        formatTime(player?.duration ?: 0)
                    seekBar.max = player?.duration?.toInt() ?: 0
                    updateProgress() // 开始更新进度条
                }
                if (state == Player.STATE_ENDED) {
                    onEnd()
                }
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                // 根据是否播放中，更新播放/暂停按钮的图标
                findViewById<ImageButton>(R.id.btn_play_pause).setImageResource(
                    if (isPlaying) com.google.android.exoplayer2.R.drawable.exo_icon_pause
                    else com.google.android.exoplayer2.R.drawable.exo_icon_play
                )
                // Starting playback shows the controls and schedules the hide. Pausing keeps the
                // controls on screen with no timer, which matches resetHideTimer posting nothing
                // while paused.
                if (isPlaying) {
                    showControlAndResetTimer()
                } else {
                    // 暂停时取消隐藏计时，并确保控制栏可见
                    ThreadUtils.getMainHandler().removeCallbacks(hideAction)
                    customUiLayer.visibility = VISIBLE
                    customUiLayer.alpha = 1.0f
                }
            }
        })
        setupGestures() // 启动播放器时再启用手势
    }

    /**
     * Unlike toggleUi(true), this shows the layer at once without a fade and posts the hide
     * whatever the playback state.
     */
    private fun showControlAndResetTimer() {
        customUiLayer.visibility = VISIBLE
        customUiLayer.alpha = 1.0f
        ThreadUtils.getMainHandler().removeCallbacks(hideAction)
        ThreadUtils.getMainHandler().postDelayed(hideAction, HIDE_DELAY_MS)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupGestures() {
        val gestureDetector =
            GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onScroll(
                    e1: MotionEvent?,
                    e2: MotionEvent,
                    distanceX: Float,
                    distanceY: Float
                ): Boolean {
                    // 检测到滑动操作时，显示控制栏
                    toggleUi(true)
                    return super.onScroll(e1, e2, distanceX, distanceY)
                }

                // The listener below consumes the touches, so a tap clicks the view from here.
                override fun onSingleTapUp(e: MotionEvent): Boolean = mPlayerView.performClick()
            })

        // Returning true consumes every event. Scrolling shows the controls, a tap toggles them,
        // and lifting a finger restarts the hide timer.
        mPlayerView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                resetHideTimer() // 松手后重置倒计时
            }
            // 处理手势
            gestureDetector.onTouchEvent(event)
            true
        }
    }

    /**
     * The runnable reposts itself every 1000 ms while a player exists. It updates the bar and text
     * only while playing and not being dragged, and it stops reposting once player is null.
     */
    private fun updateProgress() {
        // 循环更新进度条
        val updateAction = object : Runnable {
            override fun run() {
                player?.let {
                    if (it.isPlaying && !isSeeking) {
                        seekBar.progress = it.currentPosition.toInt()
                        findViewById<TextView>(R.id.tv_current_time).text =
                            formatTime(it.currentPosition)
                    }
                    seekBar.postDelayed(this, 1000)
                }
            }
        }
        seekBar.post(updateAction)
    }

    /**
     * This may be called before or after attach: if the view is already attached the player is
     * built now, otherwise onAttachedToWindow builds it.
     */
    fun setVideoPath(path: String) {
        mVideoPath = path
        if (this.isAttachedToWindow) {
            initializePlayer()
        }
    }

    /**
     * Called when playback reaches STATE_ENDED; the default does nothing.
     */
    var onEnd: (() -> Unit) = {}

    companion object {
        /**
         * The delay of 3000 ms before hideAction fades out the controls.
         */
        private const val HIDE_DELAY_MS = 3000L
    }
}
