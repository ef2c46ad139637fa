/*
 * Builds, once per process, the Retrofit service used for network calls, configured from
 * Configurator. The three nested holders rely on class-loading order: the first getRestService
 * call loads RestServiceHolder, which loads RetrofitHolder, which loads OKHttpHolder. Because the
 * base URL and interceptor list are read only at that moment, Configurator must be filled before
 * the first call, and later changes to it are never seen.
 */
package auth.u16gw.com.base.net_work.onFlow;

import android.os.Handler;
import android.os.Looper;

import auth.u16gw.com.base.config.Configurator;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

@SuppressWarnings("ALL")
/*Retrofit 单例创建 以及对其用途的一次封装*/
public class OnFlowCreator {

    private static final class OKHttpHolder {

        private static final int TIME_OUT = 60;
        private static final OkHttpClient.Builder BUILDER = new OkHttpClient.Builder();
        /**
         * Taken from Configurator during class initialisation; a failure here leaves this holder
         * unusable for the rest of the process.
         */
        private static final List<Interceptor> INTERCEPTORS = Configurator.getInstance().getInterceptors();

        /**
         * Connect and read each wait up to 60 seconds, and OkHttp may retry a request once a
         * connection fails.
         */
        private static final OkHttpClient OK_HTTP_CLIENT = addInterceptor()
                                                             .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                                                             .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                                                             .retryOnConnectionFailure(true)
                                                             .build();

        /**
         * Adds the interceptors in list order. It runs only during class initialisation, so the
         * shared static builder never receives them twice.
         */
        private static OkHttpClient.Builder addInterceptor() {
            if (!INTERCEPTORS.isEmpty()) {
                for (Interceptor interceptor : INTERCEPTORS) {
                    BUILDER.addInterceptor(interceptor);
                }
            }
            return BUILDER;
        }

    }

    private static final class RetrofitHolder {
        private static final String BASE_URL = Configurator.getInstance().getBaseUrl();
        /**
         * Retrofit rejects a base URL whose path does not end in '/', so a bad configured value
         * fails here, on first use.
         */
        private static final Retrofit RETROFIT_CLIENT = new Retrofit.Builder()
                //base_url
                .baseUrl(BASE_URL)
                //okhttp_Client
                .client(OKHttpHolder.OK_HTTP_CLIENT)
                //数据解析方式
                .addConverterFactory(ScalarsConverterFactory.create())
                // Answers on the main thread, as Retrofit gives them on a device, whatever VM runs it.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }

    /**
     * The service proxy is created only on the first getRestService call, after which every caller
     * shares it. With the scalars converter, its methods take bodies as String or primitive
     * values.
     */
    private static final class RestServiceHolder {
        private static final FlowService REST_SERVICE =
                RetrofitHolder.RETROFIT_CLIENT.create(FlowService.class);
    }

    public static FlowService getRestService() {
        return RestServiceHolder.REST_SERVICE;
    }

}
