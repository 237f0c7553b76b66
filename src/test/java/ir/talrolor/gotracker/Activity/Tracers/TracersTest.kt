/*
 * Runs the tracers list and the screens it starts (barcode scanner, add, edit, settings, remote
 * control) under Robolectric, with a TestServer created for each test. The list is opened with
 * tracers passed in its intent, and row() lays the RecyclerView out by hand before any row is
 * read. A screen started for a result is built from the recorded intent and driven, and handBack()
 * then feeds its result to the list. Camera permission is answered through the shadow activity's
 * recorded request. Server traffic is checked by path, method and form-encoded body.
 */
package ir.talrolor.gotracker.Activity.Tracers

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.PicassoProvider
import ir.talrolor.gotracker.Activity.Tracers.AddTracer.AddTracerActivity
import ir.talrolor.gotracker.Activity.Tracers.BarcodeScanner.BarcodeScannerActivity
import ir.talrolor.gotracker.Activity.Tracers.EditTracer.EditTracerActivity
import ir.talrolor.gotracker.Activity.Tracers.RemoteControl.RemoteControlActivity
import ir.talrolor.gotracker.Activity.Tracers.Setting.TracerSettingsActivity
import ir.talrolor.gotracker.Adapter.TracersAdapter
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.Fixtures
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.TestServer
import ir.talrolor.gotracker.waitFor
import ir.talrolor.gotracker.alert
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** The jobs of the tracers list (Main opens it with the "tracers" extra) and of its sub-screens. */
@RunWith(RobolectricTestRunner::class)
class TracersTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new test instance for each test, so each test gets its own server, and the
     * app's requests in these tests are answered by it.
     */
    private val server = TestServer()
    /**
     * The answer to the IMEI lookup. Its serial and starter code must appear, locked, in the add
     * form that follows.
     */
    private val starter = """{"status":1,"message":"","data":{"imei":"860000000000009","starter":"ST9999","serial":"900009","data_color":"gray"}}"""
    private val live = Fixtures.tracer(1)                                       // m700, car
    /**
     * Marked expired, so its row is greyed and has no remote control.
     */
    private val expired = Fixtures.tracer(2, "tk103", "motorcycle", expired = 1)

    /** Robolectric creates no manifest providers; the platform would create Picasso's. */
    @Before
    fun picasso() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    /**
     * The list goes in as an ArrayList because the extra is read back as a Serializable.
     */
    private fun open(tracers: List<TracerModel> = listOf(live, expired)): TracersActivity =
        Robolectric.buildActivity(TracersActivity::class.java,
            Intent(app, TracersActivity::class.java).putExtra("tracers", ArrayList(tracers))).setup().get()

    private fun list(activity: Activity) = activity.findViewById<RecyclerView>(R.id.recyclerView)

    private fun row(activity: Activity, position: Int): View {
        // Runs pending main-looper work, then measures and lays the list out at 2000 by 2000.
        // Without that layout pass no holder exists and findViewHolderForAdapterPosition returns
        // null.
        shadowOf(Looper.getMainLooper()).idle()
        val spec = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY)
        list(activity).run { measure(spec, spec); layout(0, 0, 2000, 2000) }
        return list(activity).findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun shown(v: View, id: Int) = v.findViewById<View>(id).visibility == View.VISIBLE
    /**
     * The resource id the icon drawable was built from, for example marker_car_green for the live
     * car.
     */
    private fun icon(v: View) = shadowOf(v.findViewById<ImageView>(R.id.imageView_tracerIcon).drawable).createdFromResId
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()
    private fun fill(activity: Activity, vararg fields: Pair<Int, String>) = fields.forEach { activity.findViewById<EditText>(it.first).setText(it.second) }
    /**
     * Counts only POST and PUT calls on tracer paths, so lookups and deletes are left out. The
     * list's lock is held while the server thread appends to it.
     */
    private fun posts() = synchronized(server.requests) { server.requests.count { it.method in listOf("POST", "PUT") && "tracers" in it.path } }

    /** Answers the system's permission dialog, as the platform hands it back. */
    private fun answerCameraRequest(activity: Activity, granted: Int) {
        // The permission request is recorded as an activity started for a result. It is consumed
        // here and answered with the result extras the platform uses.
        val ask = shadowOf(activity).nextStartedActivityForResult
        assertEquals(listOf(CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // Granting at the application level as well lets later permission checks see the grant.
        if (granted == PERMISSION_GRANTED) shadowOf(app).grantPermissions(CAMERA)
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(CAMERA))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(granted)))
    }

    /** The "+" dialog, then one of its three ways. */
    private fun addBy(activity: Activity, way: Int) {
        // This button opens the dialog whose barcode, IMEI and manual entries are passed as way.
        click(activity, R.id.imageView_addTracer)
        ShadowDialog.getLatestDialog().findViewById<View>(way).performClick()
    }

    /** Hands a finished screen's result back to the list, as the platform does. */
    private fun handBack(activity: Activity, started: Intent, done: Activity) =
        shadowOf(activity).receiveResult(started, shadowOf(done).resultCode, shadowOf(done).resultIntent)

    /**
     * The scanner's content view holds the scanner view as its first child, which is where the
     * test presents codes.
     */
    private fun camera(scanner: Activity) = scanner.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ZXingScannerView

    @Test
    fun listShowsEachTracer() {
        val activity = open()
        val liveRow = row(activity, 0)
        val expiredRow = row(activity, 1)
        val cells = listOf(R.id.textView_title, R.id.textView_driveName, R.id.textView_serial, R.id.textView_expireDate, R.id.textView_simNumber)
        assertEquals(listOf("Tracer 1", "Driver 1", "100001", "1408/10/12", "09120000001"), cells.map { text(liveRow, it) })
        // The icon name joins the vehicle type with green for a live tracer or gray for an expired
        // one.
        assertEquals(R.drawable.marker_car_green, icon(liveRow))
        assertEquals(R.drawable.marker_motorcycle_gray, icon(expiredRow))
        assertTrue(shown(liveRow, R.id.textView_remoteControl))
        // Expired tracers get no remote control button.
        assertFalse(shown(expiredRow, R.id.textView_remoteControl))
    }

    @Test
    fun aRecycledRowTakesTheNewTracersState() {
        // The expired copy has an empty manufacturer, so the rebound row must also hide the
        // manufacturer line.
        val activity = open(listOf(live, expired.copy(manufacturer = "")))
        row(activity, 0)
        val holder = list(activity).findViewHolderForAdapterPosition(0) as TracersAdapter.ViewHolder
        // RecyclerView binds a row that showed the live m700 tracer to the expired one
        (list(activity).adapter as TracersAdapter).onBindViewHolder(holder, 1)
        val v = holder.itemView
        assertFalse(shown(v, R.id.textView_remoteControl))
        assertFalse(shown(v, R.id.linearLayout_manufacturer))
        // On the rebound expired row, long click, charge and settings must open no dialog and
        // start nothing, so no state from the live tracer survives.
        v.performLongClick()
        v.findViewById<View>(R.id.textView_tracerCharge).performClick()
        v.findViewById<View>(R.id.textView_tracerSettings).performClick()
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun addByBarcode() {
        server.answer("GET clients/tracers/imei/860000000000009", starter)
        val activity = open()
        addBy(activity, R.id.linearLayout_barcode)
        // With rationale true a denial is not final, so the app explains with an alert and asks
        // again after a delay.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(CAMERA, true)
        answerCameraRequest(activity, PERMISSION_DENIED)
        assertEquals(app.getString(R.string.camera_permission), alert())
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS)                 // asked again
        answerCameraRequest(activity, PERMISSION_GRANTED)

        val scan = shadowOf(activity).nextStartedActivityForResult
        // The scanner is started for a result with request code 1907.
        assertEquals(BarcodeScannerActivity::class.java.name to 1907, scan.intent.component!!.className to scan.requestCode)
        val scanner = Robolectric.buildActivity(BarcodeScannerActivity::class.java, scan.intent).setup().get()
        // A valid 15-digit code makes the scanner finish with it as its result.
        camera(scanner).presentCode("860000000000009")
        waitFor { scanner.isFinishing }
        handBack(activity, scan.intent, scanner)

        // The returned number is looked up on the server, and the add form is started for request
        // code 1905 with the serial and starter from the answer.
        val add = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1905, add.requestCode)
        val form = Robolectric.buildActivity(AddTracerActivity::class.java, add.intent).setup().get()
        for ((id, value) in listOf(R.id.editText_serial to "900009", R.id.editText_startedCode to "ST9999"))
            // Prefilled fields are disabled so the scanned values can't be changed.
            form.findViewById<EditText>(id).run { assertEquals(value, text.toString()); assertFalse(isEnabled) }
    }

    @Test
    fun cameraIsNotAskedAgainOnceDeniedForGoodNorAfterLeaving() {
        val screen = Robolectric.buildActivity(TracersActivity::class.java,
            Intent(app, TracersActivity::class.java).putExtra("tracers", arrayListOf(live))).setup()
        val activity = screen.get()
        addBy(activity, R.id.linearLayout_barcode)
        answerCameraRequest(activity, PERMISSION_DENIED)                                // the system would show no dialog again
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS)
        // Rationale stays false by default, so after this denial no second request comes within
        // 3.5 s.
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        // Now the retry is scheduled, but destroying the screen before the 3.5 s pass must cancel
        // it.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(CAMERA, true)
        addBy(activity, R.id.linearLayout_barcode)
        answerCameraRequest(activity, PERMISSION_DENIED)
        screen.pause().stop().destroy()
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun scannerTakesOnlyA15DigitNumber() {
        val scanner = Robolectric.buildActivity(BarcodeScannerActivity::class.java).setup().get()
        // Fourteen digits, sixteen digits, and fifteen characters ending in a letter are each
        // refused with the invalid_barcode toast.
        for (code in listOf("86000000000000", "8600000000000090", "86000000000000X")) {
            ShadowToast.reset()
            assertTrue(camera(scanner).presentCode(code))                      // the preview ran again after the last code
            assertEquals(app.getString(R.string.invalid_barcode), toast())
        }
        // No code was accepted, so the scanner stays open.
        assertFalse(scanner.isFinishing)
    }

    @Test
    fun addByImei() {
        server.answer("GET clients/tracers/imei/860000000000009", starter)
        server.answer("GET clients/tracers/imei/111111111111111", """{"errors":[{"field":"imei","message":"IMEI not found"}]}""", 404)
        val activity = open()
        fun submit(imei: String) = ShadowDialog.getLatestDialog().run {
            findViewById<EditText>(R.id.editText_IMEI).setText(imei)
            findViewById<View>(R.id.textView_submit).performClick()
        }
        addBy(activity, R.id.linearLayout_IMEI)
        // Fourteen digits are refused locally with a toast, and the dialog stays open.
        submit("86000000000000")
        assertEquals(app.getString(R.string.invalid_imei), toast())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        submit("111111111111111")
        // The server's 404 message is shown as a toast.
        waitFor { toast() == "IMEI not found" }
        addBy(activity, R.id.linearLayout_IMEI)
        submit("860000000000009")
        // The lookup runs asynchronously, so wait until the add form has been started.
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val form = Robolectric.buildActivity(AddTracerActivity::class.java, shadowOf(activity).nextStartedActivityForResult.intent).setup().get()
        assertEquals("900009", form.findViewById<EditText>(R.id.editText_serial).text.toString())
    }

    @Test
    fun addManuallyThenTheTracerComesIntoTheList() {
        // The POST reply carries the new tracer, which the list appends after its result comes
        // back.
        server.answer("POST clients/tracers", """{"status":1,"message":"","data":${Fixtures.tracerJson(3, "tk103", "truck")}}""")
        val activity = open()
        addBy(activity, R.id.linearLayout_manual)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1905, started.requestCode)
        val form = Robolectric.buildActivity(AddTracerActivity::class.java, started.intent).setup().get()
        // Manual entry leaves the serial editable.
        assertTrue(form.findViewById<EditText>(R.id.editText_serial).isEnabled)
        // A two-letter title is refused while every other field is valid, so only the title
        // message shows.
        fill(form, R.id.editText_serial to "900009", R.id.editText_startedCode to "ST9999", R.id.editText_title to "Ni",
            R.id.editText_driverName to "Reza", R.id.editText_simNumber to "09121234567", R.id.editText_fuelUsage to "7")
        // Spinner position 1 is sent as usage_id=2, as the body below shows.
        form.findViewById<Spinner>(R.id.spinner_carType).setSelection(1)
        click(form, R.id.textView_submit)
        assertEquals(app.getString(R.string.invalid_tracer_title), toast())
        fill(form, R.id.editText_title to "Nissan")
        click(form, R.id.textView_submit)
        waitFor { form.isFinishing }
        assertEquals(1, posts())
        // Fields appear in the order the form writes them, with one POST and nothing sent for the
        // refused attempt.
        assertEquals("serial=900009&starter=ST9999&title=Nissan&driver_name=Reza&sim_number=09121234567&usage_id=2&fuel_usage=7",
            server.request("clients/tracers")!!.body.readUtf8())
        handBack(activity, started.intent, form)
        // The new tracer lands at position 2, after the two it was opened with.
        assertEquals("Tracer 3", text(row(activity, 2), R.id.textView_title))
    }

    @Test
    fun addFormChecksEachFieldAndShowsTheServersRefusal() {
        server.answer("POST clients/tracers", """{"errors":[{"field":"serial","message":"Serial in use"}]}""", 422)
        val form = Robolectric.buildActivity(AddTracerActivity::class.java).setup().get()
        val good = arrayOf(R.id.editText_serial to "900009", R.id.editText_startedCode to "ST9999", R.id.editText_title to "Nissan",
            R.id.editText_driverName to "Reza", R.id.editText_simNumber to "09121234567", R.id.editText_fuelUsage to "7")
        // Each bad value is one character short of valid or empty, and it is put over an otherwise
        // good form so only that field's message shows.
        val bad = listOf(Triple(R.id.editText_serial, "90000", R.string.invalid_serialNumber),
            Triple(R.id.editText_startedCode, "ST999", R.string.invalid_starterCode),
            Triple(R.id.editText_driverName, "Re", R.string.invalid_driverName),
            Triple(R.id.editText_simNumber, "0912123456", R.string.invalid_simNumber),
            Triple(R.id.editText_fuelUsage, "", R.string.invalid_fuelUsage))
        for ((id, value, message) in bad) {
            fill(form, *good, id to value)
            click(form, R.id.textView_submit)
            assertEquals(app.getString(message), toast())
        }
        fill(form, *good)
        click(form, R.id.textView_submit)
        // The 422 shows the server's field message as an alert, sends exactly one POST, and keeps
        // the form open.
        waitFor { alert() == "Serial in use" }
        assertEquals(1, posts())
        assertFalse(form.isFinishing)
    }

    @Test
    fun editLiveTracerReplacesItsRowAndExpiredOneWarns() {
        // The PUT reply returns tracer 1 with the new title, which replaces its row.
        server.answer("PUT clients/tracers/1", """{"status":1,"message":"","data":${Fixtures.tracerJson(1).replace("Tracer 1", "Renamed")}}""")
        val activity = open()
        row(activity, 0).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        // A row click starts the edit form for request code 1906, filled from the tracer.
        assertEquals(1906, started.requestCode)
        val form = Robolectric.buildActivity(EditTracerActivity::class.java, started.intent).setup().get()
        assertEquals("Tracer 1", form.findViewById<EditText>(R.id.editText_title).text.toString())
        fill(form, R.id.editText_title to "Renamed")
        click(form, R.id.textView_submit)
        waitFor { form.isFinishing }
        // The edit body has no serial or starter, and the driver name is URL-encoded.
        assertEquals("title=Renamed&driver_name=Driver%201&sim_number=09120000001&usage_id=1&fuel_usage=8",
            server.request("clients/tracers/1")!!.body.readUtf8())
        handBack(activity, started.intent, form)
        assertEquals("Renamed", text(row(activity, 0), R.id.textView_title))

        row(activity, 1).performClick()
        // Clicking an expired row only shows the expiry alert and starts no edit.
        assertEquals(app.getString(R.string.tracer_expire_date), alert())
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun editFormChecksEachField() {
        val form = Robolectric.buildActivity(EditTracerActivity::class.java,
            Intent(app, EditTracerActivity::class.java).putExtra("tracer", live).putExtra("viewPosition", 0)).setup().get()
        for ((field, message) in listOf(R.id.editText_title to R.string.invalid_tracer_title, R.id.editText_driverName to R.string.invalid_driverName,
                R.id.editText_simNumber to R.string.invalid_simNumber, R.id.editText_fuelUsage to R.string.invalid_fuelUsage)) {
            // Each round empties one field, or cuts the SIM number to ten digits, over otherwise
            // good values.
            fill(form, R.id.editText_title to "Car", R.id.editText_driverName to "Ali", R.id.editText_simNumber to "09121234567",
                R.id.editText_fuelUsage to "7", field to if (field == R.id.editText_simNumber) "0912123456" else "")
            click(form, R.id.textView_submit)
            assertEquals(app.getString(message), toast())
        }
        // No refused round reaches the server.
        assertEquals(0, posts())
    }

    @Test
    fun deleteAfterConfirmRemovesTheRow() {
        server.answer("DELETE clients/tracers/1", """{"status":1,"message":""}""")
        val activity = open()
        // A long press opens the delete confirmation. Confirming sends DELETE and the row
        // disappears.
        row(activity, 0).performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textView_submit_dt).performClick()
        waitFor { list(activity).adapter!!.itemCount == 1 }
        assertEquals("DELETE", server.request("clients/tracers/1")!!.method)
        assertEquals("Tracer 2", text(row(activity, 0), R.id.textView_title))
    }

    @Test
    fun chargeSettingsAndRemoteControl() {
        val activity = open()
        val v = row(activity, 0)
        v.findViewById<View>(R.id.textView_tracerCharge).performClick()
        // Charge opens the dialer with a tel: URI whose code contains the tracer's SIM number.
        shadowOf(activity).nextStartedActivity.run { assertEquals(Intent.ACTION_VIEW to "tel", action to data!!.scheme); assertEquals("*733*2*09120000001#", data!!.schemeSpecificPart) }
        v.findViewById<View>(R.id.textView_tracerSettings).performClick()
        // Settings receives the tracer itself as a Serializable extra.
        shadowOf(activity).nextStartedActivity.run { assertEquals(TracerSettingsActivity::class.java.name to 1, component!!.className to (getSerializableExtra("tracer") as TracerModel).id) }
        v.findViewById<View>(R.id.textView_remoteControl).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(RemoteControlActivity::class.java.name, opened.component!!.className)
        val remote = Robolectric.buildActivity(RemoteControlActivity::class.java, opened).setup().get()
        // Each button starts an SMS to the tracer's SIM number carrying its own relay command.
        for ((button, command) in listOf(R.id.textView_close to "RELAY,1#", R.id.textView_open to "RELAY,0#")) {
            click(remote, button)
            shadowOf(remote).nextStartedActivity.run { assertEquals(listOf(Intent.ACTION_SENDTO, "smsto:09120000001", command), listOf(action, dataString, getStringExtra("sms_body"))) }
        }
    }
}
