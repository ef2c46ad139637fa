package auth.u16gw.com.base.apply

import android.webkit.MimeTypeMap
import java.io.File

object FileUtil {

    /**
     * The text after the last dot of the name, or "".
     */
    @JvmStatic
    fun getFileExtension(fileName: String): String = fileName.substringAfterLast('.', "")

    /**
     * The file's MIME type by its extension, or any type when unknown.
     */
    @JvmStatic
    fun getMIMEType(file: File): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(file.name).lowercase()) ?: "*/*"
}
