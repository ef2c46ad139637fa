package auth.u16gw.com.base.acache

import auth.u16gw.com.base.global.SevenWAppGlobals
import com.blankj.utilcode.util.FileUtils
import java.io.File

/**
 * The app's cache folder (loaded images and downloads land there): its size, and clearing it.
 */
class ACache private constructor(private val cacheDir: File) {

    fun cacheSize(): Long = FileUtils.getLength(cacheDir)

    fun clear() {
        FileUtils.deleteAllInDir(cacheDir)
    }

    companion object {
        @JvmStatic
        fun get(): ACache = ACache(SevenWAppGlobals.getContext().cacheDir)
    }
}
