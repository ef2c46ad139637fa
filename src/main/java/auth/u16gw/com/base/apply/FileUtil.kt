package auth.u16gw.com.base.apply

object FileUtil {

    /**
     * The text after the last dot of the name, or "".
     */
    @JvmStatic
    fun getFileExtension(fileName: String): String = fileName.substringAfterLast('.', "")
}
