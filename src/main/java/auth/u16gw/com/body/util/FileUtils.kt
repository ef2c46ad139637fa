/*
 * Opens a local file in whichever installed app handles its MIME type, passing the app a
 * file-provider Uri with read access granted.
 */
package auth.u16gw.com.body.util

import android.app.Application
import android.content.Intent

import auth.u16gw.com.base.apply.FileUtil
import auth.u16gw.com.base.global.SevenWAppGlobals
import auth.u16gw.im.helper.FileProviderHelper

import java.io.File

object FileUtils {

    fun openFile(mFile: File) {
        val uriForFile = FileProviderHelper.getFileUri(mFile)
        val context = SevenWAppGlobals.getContext()
        val intent = Intent(Intent.ACTION_VIEW)
        // The context comes from SevenWAppGlobals rather than an activity, so NEW_TASK is needed
        // to start an activity from it, and the read grant lets the receiving app open the content
        // Uri. If no app handles the type, startActivity throws ActivityNotFoundException to the
        // caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(uriForFile, FileUtil.getMIMEType(mFile))
        context.startActivity(intent)
    }

}
