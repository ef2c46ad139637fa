/*
 * Robolectric tests of the SDK's networking against a local test backend started before each test
 * and stopped after it. They cover the base URL read from the manifest, a signed POST through the
 * callback builder, how raw answers map to success or error codes, the coroutine client with raw
 * bodies, the on-disk cookie jar, and resource lookup. Answers arrive on OkHttp's threads, so the
 * tests poll the main looper with waitFor until a callback has set its variable.
 */
package auth.u16gw.com.base.net_work

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ProgressBar
import org.robolectric.RuntimeEnvironment
import auth.u16gw.com.R
import auth.u16gw.com.base.apply.GameConfigBean
import auth.u16gw.com.base.config.Configurator
import auth.u16gw.com.base.net_work.bean.DataConvert
import auth.u16gw.com.base.net_work.callback.IError
import auth.u16gw.com.base.net_work.callback.ISuccess
import auth.u16gw.com.base.net_work.callback.RequestCallbacks
import auth.u16gw.com.base.net_work.callback.RequestFlowCallbacks
import auth.u16gw.com.base.net_work.cookie.DiskPersistentCookieJar
import auth.u16gw.com.base.net_work.model.NetResult
import auth.u16gw.com.base.net_work.onFlow.OnFlowClientBuilder
import auth.u16gw.com.base.net_work.onFlow.OnFlowCreator
import auth.u16gw.startBackend
import auth.u16gw.waitFor
import backend.Backend
import java.io.File
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class RestClientTest {
    private lateinit var backend: Backend

    @Before
    fun setUp() {
        backend = startBackend()
    }

    @After
    fun tearDown() = backend.stop()

    @Test
    fun baseUrlDecryptsFromTheManifestSetting() {
        // startBackend takes its port from this same address, so changing it also moves where the
        // test backend listens.
        assertEquals("http://127.0.0.1:18089/", Configurator.getInstance().getBaseUrl())
        // Not yet configured, it decrypts with the manifest's id and key all the same.
        val fresh = Configurator::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        assertEquals("http://127.0.0.1:18089/", fresh.getBaseUrl())
    }

    @Test
    fun postReachesTheBackendSignedAndGivesParsedData() {
        var config: GameConfigBean? = null
        var error = ""
        // Only the extra param is set here; the encrypt and is_tourist fields checked below are
        // added by the client itself.
        RestClient.builder(DataConvert<GameConfigBean>(GameConfigBean::class.java))
            .url("/config")
            .params("extra", 7)
            .success { config = it }
            .error { code, msg -> error = "$code $msg" }
            .build()
            .post()
        val logged = ArrayList<String>()
        val okHttpLog = object : Handler() {
            override fun publish(record: LogRecord) { logged.add(record.message) }
            override fun flush() {}
            override fun close() {}
        }
        // Captures OkHttp's java.util.logging output during the wait, so a body written there
        // would appear as a line containing "code".
        Logger.getLogger(OkHttpClient::class.java.name).addHandler(okHttpLog)
        waitFor { config != null || error != "" }
        Logger.getLogger(OkHttpClient::class.java.name).removeHandler(okHttpLog)
        // A release build writes no request or response body to the log.
        assertEquals(listOf<String>(), logged.filter { it.contains("\"code\"") })
        assertEquals(listOf<ShadowLog.LogItem>(), ShadowLog.getLogsForTag("intercept_content"))
        assertEquals("", error)
        assertEquals("1400000001", config?.imSdkAppId)
        assertEquals(true, config?.isTouristOn())
        // single() fails unless exactly one request reached the backend, so a repeated post would
        // fail the test.
        val call = backend.calls.single()
        assertEquals("/config", call.path)
        assertEquals("7", call.fields["extra"])
        assertEquals("1", call.fields["encrypt"])
        assertEquals("1", call.fields["is_tourist"])
    }

    @Test
    fun errorBranchesReachOnError() {
        val errors = ArrayList<String>()
        // Callbacks are built by hand with a success handler, an error handler and a converter,
        // then fed canned answers with no network; the call object only has to exist.
        val callbacks = RequestCallbacks<GameConfigBean>(
            null, ISuccess { errors.add("success") }, null, null, null, true,
            IError { code, msg -> errors.add("$code $msg") }, DataConvert(GameConfigBean::class.java)
        )
        val call = OnFlowCreator.getRestService().postCall("/config", HashMap())
        // A non-200 code passes the server's code and message through, and a 200 whose data is an
        // empty object is reported as code 200 with the SDK's failure text. A body that is not
        // JSON gives a code starting with 3000, and none of the three reaches success.
        callbacks.onResponse(call, Response.success("""{"code":1003,"message":"signature mismatch"}"""))
        callbacks.onResponse(call, Response.success("""{"code":200,"message":"","data":{}}"""))
        callbacks.onResponse(call, Response.success("<html>"))
        assertEquals("1003 signature mismatch", errors[0])
        assertEquals("200 请求失败", errors[1])
        assertTrue(errors[2].startsWith("3000 "))
        assertEquals(3, errors.size)
    }

    @Test
    fun flowRawBodiesAreSentAndDatalessAnswersConvert() {
        var post: NetResult<String?>? = null
        var put: NetResult<String?>? = null
        // Both calls run in order in one coroutine on the main thread, so waiting for put alone
        // covers post too.
        MainScope().launch {
            post = OnFlowClientBuilder(DataConvert<String>()).url("/config").raw("{}").build().post()
            put = OnFlowClientBuilder(DataConvert<String>()).url("/config").raw("{}").build().put()
        }
        waitFor { put != null }
        // The stand-in reads only signed form fields, so a raw body reaches it as an unknown game.
        assertEquals("1001", (post as NetResult.Error).exception.code)
        assertEquals("1001", (put as NetResult.Error).exception.code)
        // A success with no data field gives an empty string, as RestClient's callbacks do.
        assertEquals(NetResult.Success(""), RequestFlowCallbacks<String>(String::class.java, false, true)
            .onConvert("""{"code":200,"message":""}"""))
    }

    @Test
    fun cookiesStillPersistAfterClear() {
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "cookies")
        val url = "http://127.0.0.1/".toHttpUrl()
        // The jar is closed and a second one is opened over the same folder, so the assertion
        // reads what reached disk, not the first jar's memory.
        val jar = DiskPersistentCookieJar(dir)
        jar.saveFromResponse(url, listOf(Cookie.parse(url, "a=1; Max-Age=60")!!))
        // clear() empties the jar, and the saves that follow must still be written through.
        jar.clear()
        // An expired cookie removes its domain's last one; a fresh one is stored again.
        jar.saveFromResponse(url, listOf(Cookie.parse(url, "b=2; Max-Age=0")!!))
        jar.saveFromResponse(url, listOf(Cookie.parse(url, "c=3; Max-Age=60")!!))
        jar.close()
        assertEquals(listOf("c"), DiskPersistentCookieJar(dir).loadForRequest(url).map { it.name })
    }

    @Test
    fun layoutInflatesAndStringResolvesThroughRIds() {
        val context = RuntimeEnvironment.getApplication()
        // Inflating a layout and reading a string by R id confirms the test build has the
        // library's resources merged in.
        val view = LayoutInflater.from(context).inflate(R.layout.f_base_loader_layout, null)
        assertTrue(view is FrameLayout && (view as FrameLayout).getChildAt(0) is ProgressBar)
        assertEquals("數據異常", context.getString(R.string.f_base_data_exception))
    }
}
