/*
 * Loads a local image file into an ImageView with Glide, turning the path into a Uri through
 * getFileUri and decoding it at a size taken from mSize. The view holder variant looks up the view
 * by id and returns the holder for chaining.
 */
package auth.u16gw.im.helper

import android.util.Log
import android.util.Size
import android.widget.ImageView

import auth.u16gw.com.base.apply.ImgLoaderCallback
import auth.u16gw.com.base.recycler.JssBaseViewHolder
import auth.u16gw.im.helper.FileProviderHelper.getFileUri

import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide

import java.io.File

fun JssBaseViewHolder?.setImImageLocalUrl(viewId: Int, mSize: Size, path: String?): JssBaseViewHolder? {
    // A null or empty path leaves the view untouched.
    if ((path ?: "").isEmpty()) return this
    val view = this?.getView<ImageView>(viewId)
    view?.apply {
        localImUrl(path?:"",mSize)
    }
    return this
}

fun ImageView?.localImUrl(url: String,mSize: Size,callback: ImgLoaderCallback? = null) {
    if (url.isEmpty()) return
    Log.d("convertItem","item.path $url")
    if (this != null) {
        Glide.with(Utils.getApp())
            .load(getFileUri(File(url))) // 使用 Uri 来加载图片
            .override(mSize.width,mSize.width)
            .into(this)
    }
}
