/*
 * Robolectric tests of the login screen and of logout from the main screen, with a TestServer
 * answering canned JSON from Fixtures. They follow login from the field checks through the
 * request, session storage in SharedPreferenceHelper and Auth, and the notification subscription
 * to MainActivity. They cover local and server refusals and the links to other screens. They also
 * cover the reverse path, where logout deletes the subscription, clears stored values and restarts
 * LoginActivity in a new task.
 */
package ir.talrolor.gotracker.Activity.Login

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import ir.talrolor.gotracker.Activity.About.AboutActivity
import ir.talrolor.gotracker.Activity.ForgetPassword.ForgetPasswordActivity
import ir.talrolor.gotracker.Activity.Main.MainActivity
import ir.talrolor.gotracker.Activity.Register.RegisterActivity
import ir.talrolor.gotracker.Fixtures
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.TestServer
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import ir.talrolor.gotracker.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val activity by lazy { Robolectric.buildActivity(LoginActivity::class.java).setup().get() }

    /**
     * Waits for the asynchronous answer to start something, then consumes that Intent so later
     * checks see only newer starts.
     */
    private fun started(): Intent {
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    private fun login(phone: String, password: String) {
        activity.findViewById<EditText>(R.id.editText_phoneNumber).setText(phone)
        activity.findViewById<EditText>(R.id.editText_password).setText(password)
        activity.findViewById<View>(R.id.textView_login).performClick()
    }

    /** Title and message of the TopAlert popup. */
    private fun alert() = shadowOf(app).latestPopupWindow?.contentView?.let { view ->
        listOf(R.id.textView_title, R.id.textView_message).map { view.findViewById<TextView>(it).text.toString() }
    }

    @Test
    fun loginSavesTheSessionSubscribesAndOpensMain() {
        Auth.token = null
        val server = TestServer()
        server.answer("POST auth/login", Fixtures.login)
        activity.findViewById<CheckBox>(R.id.checkBox_keepMeLogin).isChecked = true
        // The phone is typed in Eastern Arabic-Indic digits, while the body asserted below holds
        // ASCII digits, so the number is converted before it is sent.
        login("۰۹۱۲۰۰۰۰۰۰۰", "123456")
        // The loading dialog must be showing during the request and gone once MainActivity starts.
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        assertEquals(MainActivity::class.java.name, started().component!!.className)
        assertFalse(loading.isShowing)
        assertEquals("mobile=09120000000&password=123456", server.request("auth/login")!!.body.readUtf8())
        // With keep-me-logged-in checked, token, phone and password are all stored; the second
        // test shows the token stays empty without it.
        assertEquals(listOf("tok-1", "09120000000", "123456"), listOf("token", "phoneNumber", "password").map { SharedPreferenceHelper.getString(it) })
        assertEquals("Ali Test", Auth.profile!!.name)
        // The subscription goes out after login without holding it up, so this waits for a request
        // ending in subscribe that carries the new token as Authorization.
        waitFor { server.requests.any { it.path.endsWith("subscribe") && it.getHeader("Authorization") == "tok-1" } }
    }

    @Test
    fun badFieldsServerErrorsAndOtherRolesAreRefusedWithTheirMessage() {
        val server = TestServer()
        // Local checks: a ten-digit number and then a two-character password are refused before
        // any request, while 1234 passes later.
        login("0912000000", "123456")
        assertEquals(listOf(app.getString(R.string.warning), app.getString(R.string.invalid_phoneNumber)), alert())
        login("09120000000", "12")
        assertEquals(listOf(app.getString(R.string.warning), app.getString(R.string.invalid_password)), alert())
        assertTrue(alert()!![1].contains("۴"))
        assertNull(server.request("auth/login"))

        // A 401 with a field error list shows that error's message under the error title.
        server.answer("POST auth/login", """{"errors":[{"field":"password","message":"wrong password"}]}""", 401)
        login("09120000000", "1234")
        waitFor { alert() == listOf(app.getString(R.string.error), "wrong password") }

        // The same login with the role text changed from client to admin is refused with
        // invalid_user_type and starts nothing.
        server.answer("POST auth/login", Fixtures.login.replace("\"client\"", "\"admin\""))
        login("09120000000", "1234")
        waitFor { alert()!![1] == app.getString(R.string.invalid_user_type) }
        assertNull(shadowOf(app).nextStartedActivity)

        server.answer("POST auth/login", Fixtures.login)
        // Without the checkbox, login still opens main but the stored token stays empty.
        login("09120000000", "1234")
        assertEquals(MainActivity::class.java.name, started().component!!.className)
        assertEquals("", SharedPreferenceHelper.getString("token"))
    }

    @Test
    fun linksOpenRegisterForgetPasswordAndAbout() {
        assertEquals(listOf(RegisterActivity::class.java.name, ForgetPasswordActivity::class.java.name, AboutActivity::class.java.name),
            listOf(R.id.textView_register, R.id.textView_forgetPassword, R.id.textView_about).map {
                // Each click must start exactly one activity, which is consumed in turn.
                activity.findViewById<View>(it).performClick()
                shadowOf(app).nextStartedActivity.component!!.className
            })
    }

    @Test
    fun logoutFromMainUnsubscribesClearsTheSessionAndReturnsToLogin() {
        val server = TestServer()
        server.answer("GET clients/tracers", Fixtures.tracers())
        // Seeds a stored session, including the subscription key that logout must delete.
        for ((key, value) in listOf("token" to "tok-1", "phoneNumber" to "09120000000", "password" to "123456", "notification_key_md5" to "md5-1"))
            SharedPreferenceHelper.setValue(key, value)
        Auth.token = "tok-1"
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.textView_logout).performClick()
        // Confirms the logout in its dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textView_submit_lo).performClick()
        val intent = started()
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        // CLEAR_TASK with NEW_TASK removes the main screen from the back stack, so back cannot
        // return to it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)
        // Token, password and subscription key are blanked; phoneNumber is not checked.
        assertEquals(listOf("", "", ""), listOf("token", "password", "notification_key_md5").map { SharedPreferenceHelper.getString(it) })
        // The stored key ends the path of a DELETE sent with the old token, even though the stored
        // session has just been cleared.
        waitFor { server.request("subscribe/md5-1")?.let { it.method == "DELETE" && it.getHeader("Authorization") == "tok-1" } == true }
    }
}
