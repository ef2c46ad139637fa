/*
 * Loads local image or video files into ImageViews through Glide, using file-provider Uris, with
 * RecyclerView holder helpers that look up the view by id. Every receiver is nullable: a null
 * holder, a null view or an empty path does nothing.
 */
package auth.u16gw.com.body.util

import android.graphics.drawable.Drawable
import android.util.Log
import android.widget.ImageView

import auth.u16gw.com.base.apply.ImgLoaderCallback
import auth.u16gw.com.base.recycler.JssBaseViewHolder
import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.im.helper.FileProviderHelper

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import java.io.File

/**
 * A null path becomes "", which localUrl ignores. The holder is returned so calls can be chained.
 */
fun JssBaseViewHolder?.setImageLocalUrl(viewId: Int, path: String?): JssBaseViewHolder? {
    val view = this?.getView<ImageView>(viewId)
    view?.localUrl(path ?: "")
    return this
}

fun JssBaseViewHolder?.setVideoLocalUrl(viewId: Int, path: String?): JssBaseViewHolder? {
    val view = this?.getView<ImageView>(viewId)
    view?.videoLocalUrl(path ?: "")
    return this
}


/**
 * The listener returns false from both callbacks, so Glide still sets the drawable or the error
 * state itself. The callback is only notified.
 */
fun ImageView?.videoLocalUrl(url: String, callback: ImgLoaderCallback? = null) {
    if (url.isEmpty()) return
    this?.run {
        Glide.with(U16gwSDK.getContext())
                .load(FileProviderHelper.getFileUri(File(url)))
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        // GlideException is an Exception subclass, so this cast always succeeds,
                        // null included.
                        callback?.onError(e as Exception?)
                        return false
                    }

                    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        callback?.onSuccess()
                        return false
                    }
                })
                .into(this)
    }
}


/**
 * Unlike videoLocalUrl, no listener is attached here.
 */
fun ImageView?.localUrl(url: String, callback: ImgLoaderCallback? = null) {
    if (url.isEmpty()) return
    Log.d("convertItem", "item.path "+url)
    this?.run {
        Glide.with(U16gwSDK.getContext())
                .load(FileProviderHelper.getFileUri(File(url)))
                .into(this)
    }
}
