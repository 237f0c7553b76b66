/*
 * Robolectric tests drive SettingsActivity and check what each setting writes to shared
 * preferences. The stored values are read back through MainModel, TracerSettingsModel or
 * SharedPreferenceHelper. setUp waits for the app's start-up subscribe, then sets up the
 * fingerprint shadow with hardware and one enrolled fingerprint. The click helper returns the
 * latest dialog, which can be a dialog opened earlier if the click opened none. The PIN case goes
 * on to a full splash start to show that the stored PIN reaches FingerPrintActivity.
 */
package ir.talrolor.gotracker.Activity.Settings

import android.app.Dialog
import android.hardware.fingerprint.FingerprintManager
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Spinner
import com.ramotion.fluidslider.FluidSlider
import ir.talrolor.gotracker.Activity.FingerPrint.FingerPrintActivity
import ir.talrolor.gotracker.Activity.Main.MainActivity
import ir.talrolor.gotracker.Activity.Main.MainModel
import ir.talrolor.gotracker.Activity.Splash.SplashActivity
import ir.talrolor.gotracker.Activity.Tracers.Setting.TracerSettingsModel
import ir.talrolor.gotracker.Fixtures
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.TestServer
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.Network.RetrofitClient
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import ir.talrolor.gotracker.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val server = TestServer()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Auth.token = "tok-1"
        // the app's own subscribe at start goes out first (answered 404)
        waitFor { server.request("notifications/subscribe") != null }
        // The fingerprint manager is made to report hardware and one enrolled fingerprint for
        // every test.
        val fingerprints = Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java))
        fingerprints.setIsHardwareDetected(true)
        fingerprints.setDefaultFingerprints(1)
    }

    @After
    fun tearDown() = server.server.shutdown()

    private fun start() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    private fun SettingsActivity.click(id: Int): Dialog? {
        findViewById<View>(id).performClick()
        return ShadowDialog.getLatestDialog()
    }

    private fun Dialog.pin(pin: String) {
        findViewById<EditText>(R.id.editText_pin).setText(pin)
        findViewById<View>(R.id.textView_submit).performClick()
    }

    @Test
    fun pinLockOnIsAskedAtTheNextStartAndGoesOff() {
        val activity = start()
        // Turning the lock on opens a PIN dialog. A four-character PIN closes it.
        val dialog = activity.click(R.id.imageView_toggle_fingerPrint)!!
        dialog.pin("1234")
        assertFalse(dialog.isShowing)

        // The init reply gives RetrofitClient.BASE_URL as the base URL, so later splash requests
        // still reach this server.
        server.answer("GET clients/init", """{"data":{"android":{"URL":"","update_message":"","version":"1.7.0","force":0},
            "base_url":"${RetrofitClient.BASE_URL}","base_url_socket":"","iran_time_difference":0}}""")
        server.answer("POST auth/login", Fixtures.login)
        server.answer("GET profile", Fixtures.profile)
        // With stored credentials, the splash screen logs in again. With a PIN set, it goes to
        // FingerPrintActivity and passes the PIN along.
        listOf("token" to "tok-1", "phoneNumber" to "09120000000", "password" to "123456").forEach { SharedPreferenceHelper.setValue(it.first, it.second) }
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val next = shadowOf(app).nextStartedActivity
        assertEquals(FingerPrintActivity::class.java.name, next.component!!.className)
        assertEquals("1234", next.getStringExtra("pin"))

        activity.click(R.id.imageView_toggle_fingerPrint)
        // A second toggle turns the lock off, which stores "-1" as the PIN.
        assertEquals("-1", SharedPreferenceHelper.getString("pin"))
    }

    @Test
    fun pinMustHaveFourCharacters() {
        val dialog = start().click(R.id.imageView_toggle_fingerPrint)!!
        // A three-character PIN shows invalid_pin, keeps the dialog open and stores nothing, so
        // the read with a "-1" fallback still gets "-1".
        dialog.pin("123")
        assertEquals(app.getString(R.string.invalid_pin), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        assertEquals("-1", SharedPreferenceHelper.getString("pin", "-1"))
    }

    @Test
    fun mapAndCommandSettingsAreSavedForMainAndTracerSettings() {
        val activity = start()
        val main = MainModel(activity)
        activity.click(R.id.imageView_toggle_locationHistoryMarker)
        activity.click(R.id.imageView_toggle_liveLocationPath)
        // One click on each toggle turns history markers off and the live path on.
        assertFalse(main.getLocationReportMarkerVisibilityStatusFromSharedPreferences())
        assertTrue(main.getLiveLocationPathStatusFromSharedPreferences())

        var dialog = activity.click(R.id.textView_defaultMap)!!
        // The map spinner has 9 entries. Choosing index 8 stores 8.
        dialog.findViewById<Spinner>(R.id.spinner_maps).apply { assertEquals(9, adapter.count) }.setSelection(8)
        dialog.findViewById<View>(R.id.textView_submit_dm).performClick()
        assertEquals(8, main.getDefaultMapFromSharedPreferences())

        dialog = activity.click(R.id.textView_onlineCommandSendMethod)!!
        val methods = dialog.findViewById<Spinner>(R.id.spinner_online_command_send_method)
        // The send-method spinner has 3 entries with index 2 preselected. Choosing 1 is read back
        // as 1 for tracer 1.
        assertEquals(listOf(3, 2), listOf(methods.adapter.count, methods.selectedItemPosition))
        methods.setSelection(1)
        dialog.findViewById<View>(R.id.textView_submit_ocsm).performClick()
        assertEquals(1, TracerSettingsModel(activity, Fixtures.tracer(1)).getSendCommandMethodFromSharedPreferences())

        dialog = activity.click(R.id.textView_maxMapZoom)!!
        val slider = dialog.findViewById<FluidSlider>(R.id.fluidSlider)
        // The bubble starts at 17, the stored or default maximum zoom.
        assertEquals("17", slider.bubbleText)
        (0 until slider.childCount).map { slider.getChildAt(it) }.filterIsInstance<SeekBar>().single().progress = 500
        // FluidSlider's inner SeekBar is reached through its children. Setting its progress to 500
        // makes the bubble read 10, which is what submit stores.
        assertEquals("10", slider.bubbleText)
        dialog.findViewById<View>(R.id.textView_submit).performClick()
        assertEquals(10, main.getMaxMapZoomFromSharedPreferences())
        // When the dialog is reopened, it starts from the saved value of 10.
        assertEquals("10", activity.click(R.id.textView_maxMapZoom)!!.findViewById<FluidSlider>(R.id.fluidSlider).bubbleText)

        activity.click(R.id.imageView_back)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun notificationsOffUnsubscribesAndOnSubscribes() {
        // A key is stored in advance, so turning notifications off unsubscribes with that key in
        // the DELETE path.
        SharedPreferenceHelper.setValue("notification_key_md5", "abc")
        server.answer("DELETE clients/notifications/subscribe/abc", """{"status":1,"message":"","data":null}""")
        server.answer("POST clients/notifications/subscribe", """{"status":1,"message":"","data":{"key_md5":"def"}}""")
        val activity = start()
        activity.click(R.id.imageView_toggle_notification)
        assertFalse(SharedPreferenceHelper.getBoolean("notification_status", true))
        waitFor { server.request("notifications/subscribe/abc") != null }

        activity.click(R.id.imageView_toggle_notification)
        // Turning them back on sends the notification token. The key_md5 in the reply replaces the
        // stored key.
        assertTrue(SharedPreferenceHelper.getBoolean("notification_status", false))
        waitFor { SharedPreferenceHelper.getString("notification_key_md5") == "def" }
        assertEquals("key=" + Auth.notificationToken, server.request("notifications/subscribe")!!.body.readUtf8())
    }
}
