// Stands in for Tencent IM's com.tencent.imsdk.v2 API, which is not served in a usable version
// (only an old, native-only build): an in-process replacement. Only the members the SDK calls.
package com.tencent.imsdk.v2;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// The content of a message. Media elements hold their files here: a download copies the file.
public class V2TIMElem {
    static final int ERR_FILE_TRANS_DOWNLOAD_FAILED = 6009;

    public static class V2ProgressInfo {
        private final long currentSize;
        private final long totalSize;

        V2ProgressInfo(long currentSize, long totalSize) {
            this.currentSize = currentSize;
            this.totalSize = totalSize;
        }
    }

    static boolean isFile(String path) {
        return path != null && new File(path).isFile();
    }

    // {width, height} of an image file, {0, 0} when it can't be read.
    static int[] imageSize(String path) {
        if (!isFile(path)) return new int[]{0, 0};
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    // Copies the element's file from to path, then reports progress and success (or the error).
    static void download(String from, String path, V2TIMDownloadCallback callback) {
        if (!isFile(from)) {
            V2TIMManager.post(() -> callback.onError(ERR_FILE_TRANS_DOWNLOAD_FAILED, "file not found: " + from));
            return;
        }
        File target = new File(path);
        File dir = target.getParentFile();
        if (dir != null) dir.mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (IOException e) {
            V2TIMManager.post(() -> callback.onError(ERR_FILE_TRANS_DOWNLOAD_FAILED, String.valueOf(e.getMessage())));
            return;
        }
        long size = target.length();
        V2TIMManager.post(() -> {
            callback.onProgress(new V2ProgressInfo(size, size));
            callback.onSuccess();
        });
    }
}
