/*
 * Robolectric tests of the forgotten-password screen against a TestServer holding canned answers.
 * The flow has two steps: a phone number asks for a code, which reveals the code section and
 * starts a countdown; then the code and a new password go to the reset endpoint. The helpers fill
 * fields and press the one submit view that serves both steps. The tests check the exact form
 * bodies sent, local validation that sends nothing, and server error messages shown through
 * alert().
 */
package ir.talrolor.gotracker.Activity.ForgetPassword

import android.view.View
import android.widget.EditText
import android.widget.TextView
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.TestServer
import ir.talrolor.gotracker.waitFor
import ir.talrolor.gotracker.alert
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ForgetPasswordTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val activity by lazy { Robolectric.buildActivity(ForgetPasswordActivity::class.java).setup().get() }
    private val server by lazy { TestServer() }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Fields are set in the given order, then the same view is clicked; which request goes out
     * depends on which step the screen is in.
     */
    private fun submit(vararg fields: Pair<Int, String>) {
        for ((id, value) in fields) activity.findViewById<EditText>(id).setText(value)
        activity.findViewById<View>(R.id.textView_getCode_login).performClick()
    }

    private fun askForCode() {
        submit(R.id.editText_phoneNumber to "09120000000")
        // The request is asynchronous, so this waits until the answer has revealed the code
        // section.
        waitFor { activity.findViewById<View>(R.id.linearLayout_code).visibility == View.VISIBLE }
    }

    @Test
    fun codeIsAskedForTheCountdownRunsAndTheResetSendsTheCode() {
        server.answer("POST auth/password/forget", """{"status":1,"message":"sent"}""")
        askForCode()
        assertEquals("mobile=09120000000", server.request("auth/password/forget")!!.body.readUtf8())
        assertEquals("کد تغییر رمز عبور پیامک شد !", alert())
        // After 6 seconds the timer must read between 1 : 54 and 1 : 56, which allows for tick
        // timing. Another 120 seconds ends the countdown and shows try again.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        assertTrue(text(R.id.textView_timer), text(R.id.textView_timer).matches(Regex("1 : 5[4-6]")))
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.textView_tryAgain).visibility)

        server.answer("POST auth/password/reset", """{"status":1,"message":"changed"}""")
        submit(R.id.editText_code to "12345", R.id.editText_newPassword to "654321")
        waitFor { alert() == "رمز عبور شما با موفقیت تغییر یافت !" }
        assertEquals("mobile=09120000000&password=654321&forget_token=12345", server.request("auth/password/reset")!!.body.readUtf8())
        // Success finishes the screen only after a delay: it is not finishing yet, and it is
        // finishing 2 seconds later.
        assertFalse(activity.isFinishing)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun badFieldsShowTheirMessageAndSendNothingServerErrorsShowTheirs() {
        server.answer("POST auth/password/forget", """{"status":1,"message":"sent"}""")
        // Ten digits fail the phone check locally, so no request reaches the server.
        submit(R.id.editText_phoneNumber to "0912000000")
        assertEquals(app.getString(R.string.invalid_phoneNumber), alert())
        assertNull(server.request("auth/password/forget"))

        askForCode()
        // A four-digit code and then a three-character password each fail before any reset request
        // goes out.
        submit(R.id.editText_code to "1234", R.id.editText_newPassword to "654321")
        assertEquals(app.getString(R.string.invalid_smsCode), alert())
        submit(R.id.editText_code to "12345", R.id.editText_newPassword to "654")
        assertEquals(app.getString(R.string.invalid_password), alert())
        assertNull(server.request("auth/password/reset"))

        // A 422 with a field error list shows that error's message. Only the password is entered
        // again, since the code field still holds 12345.
        server.answer("POST auth/password/reset", """{"errors":[{"field":"forget_token","message":"wrong code"}]}""", 422)
        submit(R.id.editText_newPassword to "654321")
        waitFor { alert() == "wrong code" }
        // Three seconds later the screen is still open, so an error does not start the delayed
        // finish.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertFalse(activity.isFinishing)
    }
}
