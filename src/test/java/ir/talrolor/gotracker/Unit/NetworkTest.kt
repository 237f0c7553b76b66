/*
 * Calls ApiClients against a TestServer and records the outcome through one ResponseInterface;
 * waitFor runs the main looper until a callback has filled success or errorCode.
 */
package ir.talrolor.gotracker.Unit

import ir.talrolor.gotracker.DataModel.TracersResponse
import ir.talrolor.gotracker.TestServer
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import ir.talrolor.gotracker.waitFor
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private var success: Any? = null
    private var errorCode: Int? = null
    private var errorMessage: String? = null
    private val answer = object : ResponseInterface {
        // Null data is stored as Unit, so a success without data still ends the wait.
        override fun onSuccess(data: Any?) { success = data ?: Unit }
        override fun onError(errorCode: Int, errorBody: ResponseBody?) {
            errorMessage = RetrofitErrorHandler(errorCode, errorBody).message
            this@NetworkTest.errorCode = errorCode
        }
    }

    @Test
    fun typedAnswerWithTheTokenAsItIs() {
        val server = TestServer()
        server.answer("GET clients/tracers", """{"status":1,"message":"","data":[{"id":7,"title":"Car","usage":{"code":"car"}}]}""")
        Auth.token = "abc"
        ApiClients.getTracers(answer)
        waitFor { success != null }
        assertEquals("Car", (success as TracersResponse).tracers[0].title)
        // The header must equal the stored token exactly, with no scheme put before it.
        assertEquals("abc", server.request("clients/tracers")!!.getHeader("Authorization"))
    }

    @Test
    fun errorAnswerGivesTheServersMessage() {
        val server = TestServer()
        server.answer("POST auth/login", """{"errors":[{"field":"mobile","message":"ثبت نشده است"}]}""", 422)
        ApiClients.login("09120000000", "123456", answer)
        waitFor { errorCode != null }
        assertEquals(422, errorCode)
        // The expected text ends with the server's message for the mobile field, with words put
        // before it by RetrofitErrorHandler.
        assertEquals("شماره موبایل وارد شده ثبت نشده است", errorMessage)
    }

    @Test
    fun noAnswerGivesMinusOne() {
        // The server is started, so BASE_URL points at it, then shut down; the failed connection
        // must come back as error code -1.
        TestServer().server.shutdown()
        ApiClients.getProfile(answer)
        waitFor { errorCode != null }
        assertEquals(-1, errorCode)
    }
}
