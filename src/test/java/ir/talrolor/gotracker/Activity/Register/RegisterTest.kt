/*
 * Robolectric tests drive RegisterActivity against a local TestServer. The register helper fills
 * the four fields, clicks register and returns the message of the latest popup window, or null if
 * there is none. The cases check the body of a successful registration, the values stored
 * afterwards, and the notification subscribe that follows. They also check that each field's local
 * check blocks the request and that a server field error is shown.
 */
package ir.talrolor.gotracker.Activity.Register

import android.view.View
import android.widget.EditText
import android.widget.TextView
import ir.talrolor.gotracker.Activity.Main.MainActivity
import ir.talrolor.gotracker.Fixtures
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.TestServer
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import ir.talrolor.gotracker.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The activity is built lazily, so a test can set Auth.token or the server before it is
     * created.
     */
    private val activity by lazy { Robolectric.buildActivity(RegisterActivity::class.java).setup().get() }

    private fun register(name: String, phone: String, meliCode: String, password: String): String? {
        for ((id, text) in listOf(R.id.editText_name to name, R.id.editText_phoneNumber to phone,
                R.id.editText_meliCode to meliCode, R.id.editText_password to password))
            activity.findViewById<EditText>(id).setText(text)
        activity.findViewById<View>(R.id.textView_register).performClick()
        return shadowOf(app).latestPopupWindow?.contentView?.findViewById<TextView>(R.id.textView_message)?.text?.toString()
    }

    @Test
    fun registerLogsTheUserInAndOpensMain() {
        Auth.token = null
        val server = TestServer()
        server.answer("POST auth/register", Fixtures.login)
        // The phone is typed in Persian digits and sent as ASCII digits, as the body below shows.
        register("Ali Test", "۰۹۱۲۰۰۰۰۰۰۰", "0012345678", "123456")
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals("mobile=09120000000&password=123456&name=Ali%20Test&mcode=0012345678",
            server.request("auth/register")!!.body.readUtf8())
        // A successful registration stores the token, the normalised phone and the password.
        assertEquals(listOf("tok-1", "09120000000", "123456"), listOf("token", "phoneNumber", "password").map { SharedPreferenceHelper.getString(it) })
        // After registration, a notification subscribe goes out carrying the new token.
        waitFor { server.request("clients/notifications/subscribe")?.getHeader("Authorization") == "tok-1" }
    }

    @Test
    fun eachBadFieldShowsItsMessageAndSendsNothingServerErrorsShowTheirs() {
        val server = TestServer()
        // Each call breaks exactly one field: a two-letter name, a twelve-digit phone, a
        // nine-digit national code, then a three-character password. Each shows its own message.
        assertEquals(app.getString(R.string.invalid_fullName), register("Al", "09120000000", "0012345678", "123456"))
        assertEquals(app.getString(R.string.invalid_phoneNumber), register("Ali", "091200000001", "0012345678", "123456"))
        assertEquals(app.getString(R.string.invalid_meliCode), register("Ali", "09120000000", "001234567", "123456"))
        assertEquals(app.getString(R.string.invalid_password), register("Ali", "09120000000", "0012345678", "123"))
        assertNull(server.request("auth/register"))

        server.answer("POST auth/register", """{"errors":[{"field":"mobile","message":"taken"}]}""", 422)
        // A four-character password passes the local checks, so this attempt reaches the server.
        register("Ali", "09120000000", "0012345678", "1234")
        // The server's message for the mobile field is shown after a fixed prefix.
        waitFor { shadowOf(app).latestPopupWindow.contentView.findViewById<TextView>(R.id.textView_message).text.toString() == "شماره موبایل وارد شده taken" }
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
