/*
 * Drives the splash screen under Robolectric against local TestServer instances and checks where
 * it sends the user next. Each test answers the init request with JSON built by init(), builds
 * SplashActivity, and reads the next started intent through started(), which waits until the
 * shadow application records one. A stored session planted by storeSession() before the screen is
 * built makes the splash take the re-login path. Request counts, bodies and headers recorded by
 * the servers show which host received which call and with what token.
 */
package ir.talrolor.gotracker.Activity.Splash

import android.content.Intent
import android.view.View
import android.widget.TextView
import ir.talrolor.gotracker.Activity.FingerPrint.FingerPrintActivity
import ir.talrolor.gotracker.Activity.Login.LoginActivity
import ir.talrolor.gotracker.Activity.Main.MainActivity
import ir.talrolor.gotracker.Activity.Tracers.offlinesetting.OfflineTracerSettingsActivity
import ir.talrolor.gotracker.Fixtures
import ir.talrolor.gotracker.GoTracker
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.TestServer
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import ir.talrolor.gotracker.waitFor
import ir.talrolor.gotracker.alert
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    /**
     * A getter, so each access reads the application Robolectric set up for the running test
     * instead of a value captured when the test object was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Builds the init reply. base fills both the REST and the socket base URL, version is compared
     * with the app's own version, and force 1 removes the dialog's cancel button, as the update
     * test shows. Tests that keep the default version reach the next screen without any update
     * dialog.
     */
    private fun init(base: String, version: String = "1.7.0", force: Int = 0) = """{"data":{"android":{"URL":"http://update.example/",
        "update_message":"Version $version","version":"$version","force":$force},"base_url":"$base","base_url_socket":"$base",
        "iran_time_difference":12600000}}"""

    private fun TestServer.base() = server.url("/").toString().trimEnd('/')

    /**
     * setup() runs create, start, resume and visible, so the splash has already begun its startup
     * requests when this returns.
     */
    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun started(): Intent {
        // The splash navigates only after replies arrive on other threads. Peeking leaves the
        // intent in place while polling, and nextStartedActivity below then consumes it so the
        // next call sees only a later start.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    /** The session as LoginModel stores it with keep-me-logged-in. */
    private fun storeSession() {
        // The token is replaced by the one from the login answer, and phoneNumber with password
        // become the login form body checked in the re-login test.
        SharedPreferenceHelper.setValue("token", "tok-0")
        SharedPreferenceHelper.setValue("profile", Fixtures.user)
        SharedPreferenceHelper.setValue("phoneNumber", "09120000000")
        SharedPreferenceHelper.setValue("password", "123456")
    }


    /**
     * Holds the list's lock while counting, because the server appends to it from its own thread.
     * Matching by path suffix ignores the base prefix.
     */
    private fun count(server: TestServer, path: String) = synchronized(server.requests) { server.requests.count { it.path.endsWith(path) } }

    @Test
    fun freshInstallReachesLogin() {
        val server = TestServer()
        server.answer("GET clients/init", init(server.base()))
        splash()
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        // With no stored session the splash must go straight to login without calling auth/login.
        assertEquals(0, count(server, "auth/login"))
    }

    @Test
    fun storedLoginReLogsInAtTheBaseUrlInitGaveThenOpensMainOrThePinScreen() {
        val api = TestServer()
        val first = TestServer()
        // Both servers give the same init answer pointing at api, so whichever one the app asks
        // first, every later call must land on api. The zero count on first checks that.
        for (s in listOf(first, api)) s.answer("GET clients/init", init(api.base()))
        api.answer("POST auth/login", Fixtures.login)
        api.answer("GET profile", Fixtures.profile)
        storeSession()
        splash()
        assertEquals(MainActivity::class.java.name, started().component!!.className)
        assertEquals(0, count(first, "auth/login"))
        // Form-encoded body built from the stored phoneNumber and password.
        assertEquals("mobile=09120000000&password=123456", api.request("auth/login")!!.body.readUtf8())
        // The token from the login answer replaces the stored tok-0 and is sent raw, with no
        // scheme prefix, as the Authorization header.
        assertEquals("tok-1", api.request("profile")!!.getHeader("Authorization"))
        assertEquals("tok-1", SharedPreferenceHelper.getString("token"))

        // With a pin stored, the second launch goes to the pin screen instead of Main and passes
        // the pin on as an extra.
        SharedPreferenceHelper.setValue("pin", "1204")
        splash()
        val intent = started()
        assertEquals(FingerPrintActivity::class.java.name, intent.component!!.className)
        assertEquals("1204", intent.getStringExtra("pin"))
    }

    @Test
    fun newerVersionShowsUpdateDialogThatOnlyAnOptionalUpdateLetsSkip() {
        val server = TestServer()
        server.answer("GET clients/init", init(server.base(), "1.8.0"))
        splash()
        // The dialog appears only after init returns on another thread, hence the wait.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val optional = ShadowDialog.getLatestDialog()
        assertEquals("Version 1.8.0", optional.findViewById<TextView>(R.id.textView_message).text.toString())
        // Cancelling the optional dialog lets the normal flow go on, here to login because no
        // session is stored.
        optional.findViewById<View>(R.id.textView_cancel).performClick()
        assertEquals(LoginActivity::class.java.name, started().component!!.className)

        server.answer("GET clients/init", init(server.base(), "1.8.0", 1))
        splash()
        // The first dialog stays the latest one until the new splash shows its own, so wait for a
        // different instance.
        waitFor { ShadowDialog.getLatestDialog() != optional }
        val forced = ShadowDialog.getLatestDialog()
        assertEquals(View.GONE, forced.findViewById<View>(R.id.textView_cancel).visibility)
        // Back press plus a looper idle must leave the forced dialog showing and start no
        // activity.
        forced.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertTrue(forced.isShowing)
        assertNull(shadowOf(app).nextStartedActivity)
        // Submit opens the update URL from init with ACTION_VIEW.
        forced.findViewById<View>(R.id.textView_submit).performClick()
        val update = started()
        assertEquals("${Intent.ACTION_VIEW} http://update.example/", "${update.action} ${update.data}")
    }

    @Test
    fun noAnswerShowsTryAgainWhoseTapRetries() {
        // The test relies on the splash's init request reaching this closed server and getting no
        // answer.
        TestServer().server.shutdown()
        val activity = splash()
        val tryAgain = activity.findViewById<View>(R.id.linearLayout_tryAgain)
        waitFor { tryAgain.visibility == View.VISIBLE }
        // A failed init does three things: it shows the try-again row, opens the offline tracer
        // settings screen, and raises the internet error alert.
        assertEquals(OfflineTracerSettingsActivity::class.java.name, started().component!!.className)
        assertEquals(app.getString(R.string.internet_err), alert())

        val server = TestServer()
        server.answer("GET clients/init", init(server.base()))
        // A new server now answers init, so reaching login shows that the tap reruns the startup
        // request.
        tryAgain.performClick()
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun authErrorLogsOutOnLoginAndLogsInAgainOnProfileOtherErrorsShowTheirMessage() {
        val server = TestServer()
        server.answer("GET clients/init", init(server.base()))
        // A 401 on the stored re-login drops the session.
        server.answer("POST auth/login", """{"errors":[{"field":"password","message":"wrong"}]}""", 401)
        storeSession()
        SharedPreferenceHelper.setValue("notification_key_md5", "md5-1")
        splash()
        val logout = started()
        assertEquals(LoginActivity::class.java.name, logout.component!!.className)
        // Clear-task plus new-task means login replaces the whole back stack.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, logout.flags)
        assertEquals("", SharedPreferenceHelper.getString("token"))
        // Logging out also sends a DELETE to unsubscribe the push key stored under
        // notification_key_md5, using that key in the path.
        waitFor { server.request("clients/notifications/subscribe/md5-1")?.method == "DELETE" }

        server.answer("POST auth/login", Fixtures.login)
        // A 403 on profile after a good login makes the splash log in again. At least three login
        // calls are needed, and the count includes the earlier 401 login. Profile then succeeds,
        // so the loop ends at Main.
        server.answer("GET profile", "{}", 403)
        storeSession()
        splash()
        waitFor { count(server, "auth/login") >= 3 }
        server.answer("GET profile", Fixtures.profile)
        assertEquals(MainActivity::class.java.name, started().component!!.className)

        // Any other error status shows the server's message as an alert and navigates nowhere.
        server.answer("POST auth/login", """{"errors":[{"field":"password","message":"busy"}]}""", 500)
        storeSession()
        splash()
        waitFor { alert() == "busy" }
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun pushTokenIsSubscribedWhenNotificationsAreOn() {
        val server = TestServer()
        server.answer("POST clients/notifications/subscribe", """{"status":1,"message":"","data":{"key_md5":"md5-1"}}""")
        // Assigning Auth.token alone starts the subscribe request. The test waits until the
        // key_md5 from its reply is stored.
        Auth.token = "tok-9"
        waitFor { SharedPreferenceHelper.getString("notification_key_md5") == "md5-1" }
        val request = server.request("clients/notifications/subscribe")!!
        assertEquals("tok-9", request.getHeader("Authorization"))
        // The push token is sent form-encoded under the key field.
        assertEquals("key=${Auth.notificationToken}", request.body.readUtf8())

        // With notifications off and no stored key, rerunning the application's onCreate must not
        // subscribe again.
        SharedPreferenceHelper.setValue("notification_status", false)
        SharedPreferenceHelper.setValue("notification_key_md5", "")
        (app as GoTracker).onCreate()
        ShadowLooper.idleMainLooper()
        // Gives any background request time to reach the server, with the main looper idled on
        // both sides of the sleep.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        // Still one, the subscribe from the first half of the test.
        assertEquals(1, count(server, "clients/notifications/subscribe"))
        assertEquals("", SharedPreferenceHelper.getString("notification_key_md5"))
    }
}
