/*
 * Robolectric tests drive ServicesActivity and its add and edit screens against a local
 * TestServer. open stubs the list reply, starts the activity with two fixture tracers and waits
 * until the rows are bound. Screens started for a result are not launched by Robolectric, so each
 * test builds the child activity from the captured intent. The child's result is then fed back by
 * hand with receiveResult. The checks cover the request bodies, how rows are filled in and
 * replaced, the order of field checks, and the retry and delete flows.
 */
package ir.talrolor.gotracker.Activity.Services

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inspector.WindowInspector
import android.widget.NumberPicker
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.talrolor.gotracker.Activity.Services.AddService.AddServiceActivity
import ir.talrolor.gotracker.Activity.Services.EditService.EditServiceActivity
import ir.talrolor.gotracker.DataModel.ServiceGroupsModel
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.Fixtures
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.TestServer
import ir.talrolor.gotracker.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    private val server = TestServer()
    private val app = RuntimeEnvironment.getApplication()
    private val tracers = arrayListOf(Fixtures.tracer(1), Fixtures.tracer(2))
    /**
     * Each group's type value is the unit shown next to durations and remaining amounts. Index 1
     * is the second group.
     */
    private val groups = listOf("""{"id":1,"name":"Oil","type":{"name":"مسافت","value":"کیلومتر"}}""",
        """{"id":2,"name":"Insurance","type":{"name":"زمان","value":"روز"}}""")

    /**
     * The JSON built here has left set to 120.7, so the row check can show it cut down to 120.
     */
    private fun service(id: Int, title: String, tracer: Int = 1, group: Int = 0) =
        """{"id":$id,"tracer_id":$tracer,"title":"$title","started_at":"2024-10-06T00:00:00","duration":"365","left":120.7,
        "tracer":{"id":$tracer,"title":"Tracer $tracer"},"group":${groups[group]}}"""

    private fun open(vararg services: String): Activity {
        server.answer("GET clients/tracers/services", """{"status":1,"message":"","data":[${services.joinToString(",")}]}""")
        val activity = Robolectric.buildActivity(ServicesActivity::class.java,
            Intent(app, ServicesActivity::class.java).putExtra("tracers", tracers)).setup().get()
        // Both conditions are needed: the add button shows the screen has finished loading, and
        // the row count shows the adapter has bound every service.
        waitFor { activity.findViewById<View>(R.id.imageView_addService).isShown && rows(activity).size == services.size }
        return activity
    }

    /**
     * The main looper is idled first so that RecyclerView lays out its children. Only the attached
     * child views are returned.
     */
    private fun rows(activity: Activity): List<View> {
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * The app's alert is taken to be the last window that has imageView_icon. The result is null
     * when no such window is open.
     */
    private fun alertText() = WindowInspector.getGlobalWindowViews()
        .lastOrNull { it.findViewById<View>(R.id.imageView_icon) != null }?.let { text(it, R.id.textView_message) }

    @Test
    fun failedListShowsTryAgainWhoseTapReloadsTheRows() {
        // A 500 reply makes the screen show its try-again view instead of rows.
        server.answer("GET clients/tracers/services", "{}", 500)
        val activity = Robolectric.buildActivity(ServicesActivity::class.java,
            Intent(app, ServicesActivity::class.java).putExtra("tracers", tracers)).setup().get()
        waitFor { activity.findViewById<View>(R.id.linearLayout_tryAgainRoot).isShown }
        server.answer("GET clients/tracers/services", """{"status":1,"message":"","data":[${service(4, "Oil change")}]}""")
        activity.findViewById<View>(R.id.linearLayout_tryAgain).performClick()
        waitFor { rows(activity).size == 1 }
        val row = rows(activity)[0]
        // The row shows the title, the tracer title, the start date in Jalali form and the group
        // name. It also shows the remaining amount cut down from 120.7 to 120, followed by the
        // group's unit.
        assertEquals(listOf("Oil change", "Tracer 1", "1403/07/15", "Oil", "مسافت باقیمانده  : 120 کیلومتر"),
            listOf(R.id.textView_title, R.id.textView_tracerTitle, R.id.textView_date, R.id.textView_type, R.id.textView_endDate).map { text(row, it) })
    }

    @Test
    fun addSendsThePickedJalaliDateAsGregorianAndTheRowComesBack() {
        server.answer("GET clients/tracers/services/groups", """{"status":1,"message":"","data":$groups}""")
        server.answer("POST clients/tracers/2/services", """{"status":1,"message":"","data":${service(9, "Yearly", 2, group = 1)}}""")
        val activity = open()
        activity.findViewById<View>(R.id.imageView_addService).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        // The add screen is built from the intent it was started with.
        val add = Robolectric.buildActivity(AddServiceActivity::class.java, request).setup().get()

        // Selection 1 picks the second tracer and the second group, both id 2. The duration label
        // then shows that group's unit.
        add.findViewById<Spinner>(R.id.spinner_tracer).setSelection(1)
        add.findViewById<Spinner>(R.id.spinner_group).setSelection(1)
        assertEquals("کارکرد سرویس (روز)", text(add.window.decorView, R.id.textView_duration))
        add.findViewById<TextView>(R.id.editText_title).text = "Yearly"
        add.findViewById<View>(R.id.editText_startDate).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        // The picker's NumberPickers are found by their tags and given Jalali values. The body
        // below shows them sent in Gregorian form with no zero padding.
        mapOf("year" to 1403, "month" to 7, "day" to 15).forEach { (tag, v) -> picker.window!!.decorView.findViewWithTag<NumberPicker>(tag).value = v }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        add.findViewById<TextView>(R.id.editText_duration).text = "365"
        add.findViewById<View>(R.id.textView_submit).performClick()
        waitFor { add.isFinishing }

        // The tracer id goes into the URL and is not in the body. The group is sent as group_id.
        assertEquals("group_id=2&title=Yearly&started_at=2024-10-6&duration=365",
            server.request("POST /api/v1/clients/tracers/2/services")!!.body.readUtf8())
        // The list was stubbed empty, so the single row can only come from the result intent that
        // is handed back.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(add).resultIntent)
        assertEquals("Yearly", text(rows(activity).single(), R.id.textView_title))
    }

    @Test
    fun addChecksTitleThenDateThenDurationBeforeSending() {
        // Tracers and groups are passed directly as extras, so no groups request is needed.
        val add = Robolectric.buildActivity(AddServiceActivity::class.java, Intent(app, AddServiceActivity::class.java)
            .putExtra("tracers", tracers).putExtra("servicesGroups", arrayListOf(ServiceGroupsModel(1, "Oil", ServiceGroupsModel.Type("مسافت", "کیلومتر")))))
            .setup().get()
        val submit = add.findViewById<View>(R.id.textView_submit)
        // A two-character title fails. Then each later field is filled only after its own error
        // has been seen, which shows the order of the checks.
        add.findViewById<TextView>(R.id.editText_title).text = "ab"
        submit.performClick()
        assertEquals(add.getString(R.string.invalid_service_title), alertText())
        add.findViewById<TextView>(R.id.editText_title).text = "abc"
        submit.performClick()
        assertEquals(add.getString(R.string.invalid_start_date), alertText())
        // The date text is set directly, without going through the picker.
        add.findViewById<TextView>(R.id.editText_startDate).text = "1403/7/15"
        submit.performClick()
        assertEquals(add.getString(R.string.invalid_duration), alertText())
        assertNull(server.request("POST /api/v1/clients/tracers/1/services"))
    }

    @Test
    fun submitWithNoTracerOrNoGroupToPickIsIgnored() {
        val oil = arrayListOf(ServiceGroupsModel(1, "Oil", ServiceGroupsModel.Type("مسافت", "کیلومتر")))
        // Two cases are tried: no tracers with one group, then tracers with no groups. In both,
        // submit shows no alert.
        for ((tracerList, groupList) in listOf(arrayListOf<TracerModel>() to oil, tracers to arrayListOf())) {
            val add = Robolectric.buildActivity(AddServiceActivity::class.java, Intent(app, AddServiceActivity::class.java)
                .putExtra("tracers", tracerList).putExtra("servicesGroups", groupList)).setup().get()
            add.findViewById<View>(R.id.textView_submit).performClick()
            assertNull(alertText())
        }
    }

    @Test
    fun editPutsTitleAndDurationAndReplacesTheRow() {
        // The PUT path holds the service's tracer id and the service id.
        server.answer("PUT clients/tracers/1/services/4", """{"status":1,"message":"","data":${service(4, "Renamed")}}""")
        val activity = open(service(4, "Oil change"))
        rows(activity)[0].performClick()
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val edit = Robolectric.buildActivity(EditServiceActivity::class.java, request).setup().get()
        assertEquals("Oil change", text(edit.window.decorView, R.id.editText_title))
        edit.findViewById<TextView>(R.id.editText_title).text = "Renamed"
        edit.findViewById<TextView>(R.id.editText_duration).text = "400"
        edit.findViewById<View>(R.id.textView_submit).performClick()
        waitFor { edit.isFinishing }

        // An edit sends only the title and the duration.
        assertEquals("title=Renamed&duration=400", server.request("PUT /api/v1/clients/tracers/1/services/4")!!.body.readUtf8())
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        assertEquals("Renamed", text(rows(activity).single(), R.id.textView_title))
    }

    @Test
    fun longPressThenConfirmDeletesOnTheServerAndTheRowGoes() {
        // The DELETE path uses the tracer id of the second service, which is 2.
        server.answer("DELETE clients/tracers/2/services/5", """{"status":1,"message":"","data":null}""")
        val activity = open(service(4, "Oil change"), service(5, "Filter", 2))
        // A long press opens a confirmation dialog, and its submit sends the delete.
        rows(activity)[1].performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textView_submit).performClick()
        waitFor { rows(activity).size == 1 }
        assertEquals("Oil change", text(rows(activity)[0], R.id.textView_title))
        // Exactly one DELETE was made.
        assertEquals(1, server.requests.count { it.method == "DELETE" })
    }
}
