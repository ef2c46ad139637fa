// Stand-in for AndroidVideoCache's HttpProxyCacheServer (the library is not served). The SDK only
// creates it (U16gwSDK.getVideoProxy); it keeps the context it is made with.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {
    private final Context context;

    public HttpProxyCacheServer(Context context) {
        this.context = context.getApplicationContext();
    }
}
