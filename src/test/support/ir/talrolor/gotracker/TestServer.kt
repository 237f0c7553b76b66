package ir.talrolor.gotracker

import android.os.Looper
import android.widget.TextView
import ir.talrolor.gotracker.Unit.Network.RetrofitClient
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The tracking server for a test: answers each "METHOD path" (path without the query, below
 * /api/v1/ or /payment/api/) with the JSON given for it, 404 otherwise, and points the app at itself.
 */
class TestServer {
    val server = MockWebServer()
    val answers = HashMap<String, MockResponse>()
    val requests = ArrayList<RecordedRequest>()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                synchronized(requests) { requests.add(request) }
                val path = request.path.substringBefore('?').removePrefix("/api/v1/").removePrefix("/payment/api/")
                return answers["${request.method} $path"] ?: MockResponse().setResponseCode(404)
            }
        }
        server.start()
        RetrofitClient.BASE_URL = server.url("/").toString().trimEnd('/')
    }

    fun answer(call: String, json: String, code: Int = 200) {
        answers[call] = MockResponse().setResponseCode(code).setBody(json)
    }

    fun request(call: String): RecordedRequest? = synchronized(requests) {
        requests.lastOrNull { "${it.method} ${it.path.substringBefore('?')}".endsWith(call) }
    }
}

/** Runs the main looper until [done] holds: Retrofit answers on the main thread. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    assertTrue("timed out", done())
}

/** Moves the clock [ms] in steps of 100 ms, each once no call is on its way, so that a slow answer can't outlast a polling window. */
fun pass(ms: Long) = repeat((ms / 100).toInt()) {
    waitFor { (RetrofitClient.client.callFactory() as OkHttpClient).dispatcher().runningCallsCount() == 0 }
    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
}

/** The message of the TopAlert shown last, if any. */
fun alert(): String? = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.contentView
    ?.findViewById<TextView>(R.id.textView_message)?.text?.toString()
