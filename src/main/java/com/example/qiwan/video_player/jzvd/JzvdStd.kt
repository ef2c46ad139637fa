package com.example.qiwan.video_player.jzvd

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.VideoView

import auth.u16gw.com.R

/**
 * A plain video view: the subclass's layout holds a VideoView (video_view) and a play button
 * (start). setUp gives it the url; the button plays and pauses, and shows again at the end.
 */
abstract class JzvdStd @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val mVideoView: VideoView
    private val mStart: View

    init {
        LayoutInflater.from(context).inflate(getLayoutId(), this, true)
        mVideoView = findViewById(R.id.video_view)
        mStart = findViewById(R.id.start)
        mStart.setOnClickListener {
            if (mVideoView.isPlaying) {
                mVideoView.pause()
                mStart.visibility = View.VISIBLE
            } else {
                mVideoView.start()
                mStart.visibility = View.GONE
            }
        }
        mVideoView.setOnClickListener { mStart.performClick() }
        mVideoView.setOnCompletionListener { mStart.visibility = View.VISIBLE }
    }

    abstract fun getLayoutId(): Int

    fun setUp(url: String?) {
        mVideoView.setVideoPath(url)
        mStart.visibility = View.VISIBLE
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mVideoView.pause()
        mStart.visibility = View.VISIBLE
    }
}
