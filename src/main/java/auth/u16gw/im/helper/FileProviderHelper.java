/*
 * Turns a File into a content Uri through androidx FileProvider, with an authority built from the
 * running app's package name plus a fixed suffix.
 */
package auth.u16gw.im.helper;

import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.Utils;

import java.io.File;

public class FileProviderHelper {
  public static Uri getFileUri(File file) {
    return getFileUriByAndroidN(file);
  }

  private static Uri getFileUriByNormal(File file) {
    return Uri.fromFile(file);
  }

  private static Uri getFileUriByAndroidN(File file) {
    // This authority must match a FileProvider declared for the app, or getUriForFile throws.
    String authority = Utils.getApp().getApplicationInfo().packageName + ".com.blankj.utilcode.util.Utils.FileProvider4UtilCode";
    Log.d("getFormFile", "authority: " + authority);
    return FileProvider.getUriForFile(Utils.getApp(), authority, file);
  }


}
