// Stands in for Tencent IM's com.tencent.imsdk.v2 API, which is not served in a usable version
// (only an old, native-only build): an in-process replacement. Only the members the SDK calls.
package com.tencent.imsdk.v2;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

// An image message: the original image (type 0), held as its file.
public class V2TIMImageElem extends V2TIMElem {
    private final List<V2TIMImage> imageList;

    V2TIMImageElem(String imagePath) {
        imageList = Collections.singletonList(new V2TIMImage(imagePath));
    }

    String path() {
        return imageList.get(0).path;
    }

    public List<V2TIMImage> getImageList() {
        return imageList;
    }

    public static class V2TIMImage {
        private final int type = 0;
        private final String uuid = UUID.randomUUID().toString();
        private final String path;
        private final String url;
        private final int width;
        private final int height;

        V2TIMImage(String path) {
            this.path = path;
            this.url = new File(path).toURI().toString();
            int[] size = imageSize(path);
            width = size[0];
            height = size[1];
        }

        public int getType() {
            return type;
        }

        public String getUUID() {
            return uuid;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public void downloadImage(String path, V2TIMDownloadCallback callback) {
            download(this.path, path, callback);
        }
    }
}
