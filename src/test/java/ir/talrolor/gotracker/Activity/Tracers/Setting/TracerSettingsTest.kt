/*
 * Checks the tracer settings screen: which rows each tracer type gets on its alarm and settings
 * tabs, and how a tapped row becomes a device command. Each test opens the screen with fixture
 * tracer 7 and a stored send-method position, taps rows by their visible title, and fills the
 * dialog that opens. It then reads the result from the SMS intent the app started or from requests
 * to a TestServer. Switch state lives in the switch view's tag, and a reopened screen shows what
 * was saved under the command. Online tests step the clock with pass() to move through the polling
 * window.
 */
package ir.talrolor.gotracker.Activity.Tracers.Setting

import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import com.ramotion.fluidslider.FluidSlider
import ir.talrolor.gotracker.Fixtures
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.TestServer
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import ir.talrolor.gotracker.pass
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The screen's classes are instrumented so that the 40 s polling window reads the test's clock. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["ir.talrolor.gotracker.Activity.Tracers.Setting"])
class TracerSettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A check reply that is still waiting, with requestStatus 1 and a null response. The reply
     * test swaps in requestStatus 3 and a response text.
     */
    private val pending = """{"status":1,"message":"","requestStatus":1,"data":{"status":1,"serial":1,"command":"c","response":null,"imei":"i","token":"t1"}}"""

    private fun open(type: String, method: Int = 2): Activity {
        // The stored position picks how commands go out. In these tests 2 sends by SMS at once, 1
        // sends through the server, and 0 tries the server and falls back to SMS when the window
        // runs out.
        SharedPreferenceHelper.setValue("send_command_method_position", method)
        // The fixture tracer's SIM number, 09120000007, is the SMS recipient in every assertion
        // below.
        val intent = Intent(app, TracerSettingsActivity::class.java).putExtra("tracer", Fixtures.tracer(7, type))
        return Robolectric.buildActivity(TracerSettingsActivity::class.java, intent).setup().get()
    }

    /**
     * The rows are the direct children of the settings root, in screen order, for whichever tab is
     * showing.
     */
    private fun Activity.rows(): List<View> = findViewById<LinearLayout>(R.id.linearLayout_tracerSettingsRoot).let { root ->
        (0 until root.childCount).map { root.getChildAt(it) }
    }

    /**
     * Switch rows and set-and-send rows use different title ids, and the elvis picks whichever one
     * the row has.
     */
    private fun View.title() = (findViewById<TextView>(R.id.textView_title_rtss) ?: findViewById(R.id.textView_title_rtsb)).text.toString()
    private fun Activity.titles() = rows().map { it.title() }

    /** Taps the row's switch or its set-and-send button. */
    private fun Activity.tap(title: String): View {
        // first() throws when no title matches exactly, so titles must match to the character,
        // including leading spaces and zero-width non-joiners.
        val row = rows().first { it.title() == title }
        (row.findViewById<View>(R.id.imageView_switch_rtss) ?: row.findViewById(R.id.textView_setAndSend_rtsb)).performClick()
        return row
    }

    /**
     * The tag holds the switch state as "1" or "0".
     */
    private fun View.switchTag() = findViewById<View>(R.id.imageView_switch_rtss).tag.toString()
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    private fun submit(id: Int) = dialog().findViewById<View>(id).performClick()
    private fun type(text: String) = dialog().findViewById<EditText>(R.id.editText_tsret).setText(text)

    /** The SMS the app opened last: "number|body". */
    private fun sms(): String? = shadowOf(app).nextStartedActivity?.let {
        assertEquals(Intent.ACTION_SENDTO, it.action)
        // For an smsto: URI the scheme-specific part is the number.
        it.data!!.schemeSpecificPart + "|" + it.getStringExtra("sms_body")
    }

    @Test
    fun tabsBuildTheRowsOfTheTracersType() {
        val gp027n = open("gp027n")
        assertEquals(listOf("هشدار روشن شدن", "هشدار ضعف باتری", "هشدار جدا شدن", "هشدار لرزه"), gp027n.titles())
        // The tracer settings tab swaps in its own rows, and the alarm tab brings back the four
        // alarm rows.
        gp027n.findViewById<View>(R.id.textView_tracerSetting).performClick()
        assertEquals(listOf("تعریف مدیر اول (Admin)", "تعریف مدیر دوم (Admin)", "تعریف مدیر سوم (Admin)"), gp027n.titles().take(3))
        gp027n.findViewById<View>(R.id.textView_alarmSetting).performClick()
        assertEquals(4, gp027n.rows().size)
        // m700 has no SOS key alarm; m500-plus has it
        assertTrue(" هشدار کلید SOS(اضطراری)" !in open("m700").titles())
        assertTrue(" هشدار کلید SOS(اضطراری)" in open("m500-plus").titles())
        // The plus type gets three alarm rows.
        assertEquals(3, open("plus").titles().size)
    }

    @Test
    fun switchGoesBySmsAndItsStateIsReadBackUnderTheSameCommand() {
        // Turning an alarm on first asks how alerts are received. Spinner position 2 becomes the
        // trailing 2 in the command.
        val row = open("gp027n").tap("هشدار لرزه")
        dialog().findViewById<Spinner>(R.id.spinner_receive_method_tsrm).setSelection(2)
        submit(R.id.textView_submit_tsrm)
        assertEquals("09120000007|SENALM,ON,2#", sms())
        assertEquals("1", row.switchTag())

        // A fresh screen reads the saved state back, keyed by the command.
        val again = open("gp027n").rows().first { it.title() == "هشدار لرزه" }
        assertEquals("1", again.switchTag())
        // Tapping a switch that is on sends the OFF form straight away, with no dialog and no
        // receive method.
        again.findViewById<View>(R.id.imageView_switch_rtss).performClick()
        assertEquals("09120000007|SENALM,OFF#", sms())
        assertEquals("0", open("gp027n").rows().first { it.title() == "هشدار لرزه" }.switchTag())
    }

    @Test
    fun slidersAndReceiveMethodGoWhereTheMarksStand() {
        val m700 = open("m700")
        m700.tap("هشدار سرعت غیرمجاز")   // 5..600 s, then 50..255 km/h: "SPEED,ON,$,$$,RM#"
        // Halfway along 5..600 is 302.5, which is sent as 302. Setting the inner SeekBar's
        // progress to 1000 drives the second slider to its top, giving 255, and spinner position 1
        // becomes the trailing 1.
        dialog().findViewById<FluidSlider>(R.id.fluidSlider1).position = 0.5f
        ((dialog().findViewById<FluidSlider>(R.id.fluidSlider2)).getChildAt(1) as SeekBar).progress = 1000
        dialog().findViewById<Spinner>(R.id.spinner_receive_method).setSelection(1)
        submit(R.id.textView_submit)
        assertEquals("09120000007|SPEED,ON,302,255,1#", sms())

        m700.findViewById<View>(R.id.textView_tracerSetting).performClick()
        m700.tap("متراژ ارسال لوکیشن")   // 50..1000 m: "DISTANCE,$#"
        // Position 1 is the top of 50..1000, so 1000 is sent.
        dialog().findViewById<FluidSlider>(R.id.fluidSlider).position = 1f
        submit(R.id.textView_submit)
        assertEquals("09120000007|DISTANCE,1000#", sms())
    }

    @Test
    fun onlinePollsUntilTheReplyThenShowsAndCopiesItAndSavesTheSwitch() {
        val server = TestServer()
        server.answer("POST clients/tracers/7/commands/custom/send", """{"status":1,"message":"","data":{"token":"t1"}}""")
        server.answer("GET clients/tracers/7/commands/check/t1", pending)
        // With method 1 the relay row posts the command form-encoded, so RELAY,1# arrives as
        // RELAY%2C1%23.
        val row = open("m700", method = 1).tap("خاموش کردن خودرو")
        waitFor { server.request("commands/custom/send") != null }
        assertEquals("command=RELAY%2C1%23", server.request("commands/custom/send")!!.body.readUtf8())
        // The first check for token t1 shows up only after 2 s of test clock.
        pass(2000)
        waitFor { server.request("commands/check/t1") != null }
        pass(200)
        // The reply is still pending, so the switch stays off.
        assertEquals("0", row.switchTag())

        server.answer("GET clients/tracers/7/commands/check/t1", pending.replace("\"requestStatus\":1", "\"requestStatus\":3").replace("null", "\"RELAY:OK\""))
        // Each round advances 100 ms until a later poll sees the finished reply.
        waitFor { pass(100); row.switchTag() == "1" }
        // The response is shown in a dialog, copied to the clipboard with a toast, and the switch
        // state is saved under the command text prefixed with the tracer's number.
        assertEquals("RELAY:OK", dialog().findViewById<TextView>(R.id.textView_message_ocr).text.toString())
        assertEquals("RELAY:OK", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        assertEquals(app.getString(R.string.copy_onilne_command_response), ShadowToast.getTextOfLatestToast())
        assertTrue(SharedPreferenceHelper.getBoolean("860000000000007RELAY,1#"))
        // A reply arrived, so nothing falls back to SMS.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun withoutAReplyOnlineShowsTheErrorAfterTheWindowAndAutoFallsBackToSms() {
        val server = TestServer()
        server.answer("POST clients/tracers/7/commands/custom/send", """{"status":1,"message":"","data":{"token":"t1"}}""")
        server.answer("GET clients/tracers/7/commands/check/t1", pending)
        val checks = { server.requests.count { it.path!!.endsWith("check/t1") } }
        val online = open("m700", method = 1)
        online.findViewById<View>(R.id.textView_tracerSetting).performClick()
        online.tap("وضعیت ردیاب و باتری")
        waitFor { server.request("commands/custom/send") != null }
        // After 38 s at least five checks have gone out and the server error alert is not shown
        // yet, so the window is longer than that.
        pass(38000)
        assertTrue(checks() >= 5)
        assertTrue(alert() != app.getString(R.string.server_err))
        // Step 100 ms at a time until the window ends and the server error alert appears.
        waitFor { pass(100); alert() == app.getString(R.string.server_err) }
        val stopped = checks()
        // Six more seconds bring no further checks, so polling stops when the window ends.
        pass(6000)
        assertEquals(stopped, checks())
        // Method 1 never falls back to SMS.
        assertNull(shadowOf(app).nextStartedActivity)

        // Method 0 gets the same pending answers. Only after the window runs out does the command
        // go by SMS, and then the switch turns on.
        val row = open("m700", method = 0).tap("خاموش کردن خودرو")
        pass(38000)
        assertNull(shadowOf(app).nextStartedActivity)
        var sent: String? = null
        // sms() consumes the started intent, so the first non-null result is kept across rounds.
        waitFor { pass(100); sent = sent ?: sms(); sent != null }
        assertEquals("09120000007|RELAY,1#", sent)
        assertEquals("1", row.switchTag())
    }

    @Test
    fun adminAndSosNumbersAreKeptInOrderUnderTheirOwnSuffix() {
        val screen = open("m500-plus")
        screen.findViewById<View>(R.id.textView_tracerSetting).performClick()
        screen.tap("تعریف مدیر اول")
        type("09121111111")
        submit(R.id.textView_submit_tsret)
        // The leading 0 of the typed number is replaced by 98, so 09121111111 is sent as
        // 989121111111.
        assertEquals("09120000007|CENTER,A,989121111111#", sms())

        // Tapping the second SOS slot before the first only shows the incomplete_firstAdmin alert.
        screen.tap("تعریف شماره\u200cی کلید SOS(اضطراری) دوم")
        assertEquals(app.getString(R.string.incomplete_firstAdmin), alert())
        screen.tap("تعریف شماره\u200cی کلید\u200c SOS(اضطراری) اول")
        // A number that is too short is refused with a toast, and the dialog stays open for
        // another try.
        type("0912222")
        submit(R.id.textView_submit_tsret)
        assertEquals(app.getString(R.string.incomplete_inputs), ShadowToast.getTextOfLatestToast())
        type("09122222222")
        submit(R.id.textView_submit_tsret)
        assertEquals("09120000007|SOS,A,989122222222#", sms())
        // Each new SOS number is appended after those already saved, in slot order, and the whole
        // list is resent.
        screen.tap("تعریف شماره\u200cی کلید SOS(اضطراری) دوم")
        type("09123333333")
        submit(R.id.textView_submit_tsret)
        assertEquals("09120000007|SOS,A,989122222222,989123333333#", sms())
        screen.tap("تعریف شماره\u200cی کلید SOS(اضطراری) سوم")
        type("09124444444")
        submit(R.id.textView_submit_tsret)
        assertEquals("09120000007|SOS,A,989122222222,989123333333,989124444444#", sms())

        screen.tap("دستور سفارشی")
        // The Eastern Arabic-Indic digit in a custom command is sent as the ASCII digit.
        type("CALL,۳#")
        submit(R.id.textView_submit_tsret)
        assertEquals("09120000007|CALL,3#", sms())
    }
}
