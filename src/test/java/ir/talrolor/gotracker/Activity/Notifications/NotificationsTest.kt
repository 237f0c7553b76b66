/*
 * Runs NotificationsActivity against a TestServer and checks paging, filters, marking as read and
 * opening a position on a map. Each test calls open first, which serves page one and waits until
 * rows are shown. Later list requests are found by their path prefix, and their query parameters
 * are compared with what the filter set. The row helpers idle the main looper before reading
 * views, so posted adapter updates are visible.
 */
package ir.talrolor.gotracker.Activity.Notifications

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
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import ir.talrolor.gotracker.Fixtures
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.TestServer
import ir.talrolor.gotracker.waitFor
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val server = TestServer()
    private val unread = "خوانده نشده"
    private val read = "خوانده شده"

    /**
     * Builds one page of the list. The type alternates by id (odd ids get 2, even ids get 1),
     * every item starts unread, and only id 2 has coordinates, as strings.
     */
    private fun page(page: Int, last: Int, ids: IntRange) = """{"current_page":$page,"last_page":$last,"data":[${ids.joinToString(",") {
        """{"id":$it,"type":${it % 2 + 1},"is_opened":0,"tracer":{"id":1,"title":"Tracer 1"},"created_at":"2024-05-01 10:00:00",
        "description":"Alert $it","lat":${if (it == 2) "\"35.7\"" else null},"lng":${if (it == 2) "\"51.4\"" else null}}""" }}]}"""

    private fun open(first: String): Activity {
        server.answer("GET clients/notifications", first)
        // The activity is given tracers 1 and 7; the tracer spinner offers them, and selecting
        // position 2 sends tracer_id 7.
        val activity = Robolectric.buildActivity(NotificationsActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            NotificationsActivity::class.java).putExtra("tracers", arrayListOf(Fixtures.tracer(1), Fixtures.tracer(7)))).setup().get()
        waitFor { rows(activity).isNotEmpty() }
        return activity
    }

    private fun rows(activity: Activity): List<View> {
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun status(activity: Activity) = rows(activity).map { it.findViewById<TextView>(R.id.textView_status).text.toString() }

    /**
     * Only list GETs match this prefix; the PUTs that mark items as read do not.
     */
    private fun lists() = server.requests.filter { it.path.startsWith("/api/v1/clients/notifications?") }

    /**
     * Waits until the given number of list requests has arrived and returns the newest one.
     */
    private fun waitForList(count: Int): RecordedRequest {
        waitFor { lists().size == count }
        shadowOf(Looper.getMainLooper()).idle()
        return lists().last()
    }

    private fun pickDate(activity: Activity, field: Int, year: Int, month: Int, day: Int) {
        activity.findViewById<View>(field).performClick()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        // The picker's year, month and day NumberPickers are found by their tags and set to Jalali
        // values before confirming.
        mapOf("year" to year, "month" to month, "day" to day).forEach { (tag, v) -> picker.window!!.decorView.findViewWithTag<NumberPicker>(tag).value = v }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun scrollToEnd(activity: Activity) {
        val scroll = activity.findViewById<NestedScrollView>(R.id.nestedScrollView)
        // Scrolls to the bottom of the content, which is what makes the next page load.
        scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPageUntilTheLast() {
        val activity = open(page(1, 2, 1..10))
        server.answer("GET clients/notifications", page(2, 2, 11..15))
        scrollToEnd(activity)
        assertEquals("2", waitForList(2).requestUrl.queryParameter("page"))
        waitFor { activity.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 15 }
        scrollToEnd(activity)
        // With last_page 2 already loaded, a further scroll must not request again; the short
        // sleep leaves time for a request that must not come.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, lists().size)
    }

    @Test
    fun filterSendsTypeTracerAndWholeGregorianDaysAndClearSendsNone() {
        val activity = open(page(1, 1, 1..3))
        activity.findViewById<Spinner>(R.id.spinner_notificationType).setSelection(1)
        activity.findViewById<Spinner>(R.id.spinner_tracers).setSelection(2)
        // Jalali 1403/1/1 to 1403/7/15 is sent as Gregorian 2024-03-20 00:00:00 to 2024-10-06
        // 23:59:59, so both end days are covered in full.
        pickDate(activity, R.id.textView_fromDate, 1403, 1, 1)
        pickDate(activity, R.id.textView_toDate, 1403, 7, 15)
        activity.findViewById<View>(R.id.textView_submit_filter).performClick()
        val filtered = waitForList(2).requestUrl
        // Filtering goes back to page 1, and type selection 1 is sent as "2".
        assertEquals(listOf("1", "2", "7", "2024-03-20 00:00:00", "2024-10-06 23:59:59"),
            listOf("page", "type", "tracer_id", "from_date", "to_date").map { filtered.queryParameter(it) })

        activity.findViewById<View>(R.id.textView_clear_filter).performClick()
        val all = waitForList(3).requestUrl
        // Clearing omits type and tracer_id, sends both dates empty and empties the date field.
        assertEquals(listOf(null, null, "", ""), listOf("type", "tracer_id", "from_date", "to_date").map { all.queryParameter(it) })
        assertEquals("", activity.findViewById<TextView>(R.id.textView_fromDate).text.toString())
    }

    @Test
    fun filterRefusesAFromDateWithoutOrAfterTheToDate() {
        val activity = open(page(1, 1, 1..3))
        val warning = activity.getString(R.string.filter_date_period_error)
        // Reads the message of the newest window that has the custom alert's icon, or null if
        // there is none.
        val alert = { WindowInspector.getGlobalWindowViews().lastOrNull { it.findViewById<View>(R.id.imageView_icon) != null }
            ?.findViewById<TextView>(R.id.textView_message)?.text?.toString() }
        pickDate(activity, R.id.textView_fromDate, 1403, 2, 1)
        // A from-date with no to-date is refused.
        activity.findViewById<View>(R.id.textView_submit_filter).performClick()
        assertEquals(warning, alert())
        // A to-date earlier than the from-date is refused with the same warning.
        pickDate(activity, R.id.textView_toDate, 1403, 1, 31)
        activity.findViewById<View>(R.id.textView_submit_filter).performClick()
        assertEquals(warning, alert())
        // Neither refusal sent a request, so only the first load is recorded.
        assertEquals(1, lists().size)
    }

    @Test
    fun readingOneMarksItThenReadAllMarksEvery() {
        server.answer("PUT clients/notifications/1/open", """{"status":1,"message":"","data":null}""")
        server.answer("PUT clients/notifications/open", """{"status":1,"message":"","data":null}""")
        val activity = open(page(1, 1, 1..3))
        // Marking the first row sends its own PUT and changes only that row's status.
        rows(activity)[0].findViewById<View>(R.id.textView_readNotification).performClick()
        waitFor { status(activity) == listOf(read, unread, unread) }
        // The toolbar's right action marks every notification as read with a single PUT.
        activity.findViewById<View>(R.id.textView_right).performClick()
        waitFor { status(activity) == listOf(read, read, read) }
        assertEquals(listOf("PUT /api/v1/clients/notifications/1/open", "PUT /api/v1/clients/notifications/open"),
            server.requests.filter { it.method == "PUT" }.map { "PUT " + it.path })
    }

    @Test
    fun showOnMapOpensAMapAppAtThePosition() {
        val activity = open(page(1, 1, 1..2))
        // Row 0 (id 1) has no coordinates, so its map action is hidden.
        assertEquals(View.GONE, rows(activity)[0].findViewById<View>(R.id.textView_showOnMap).visibility)
        rows(activity)[1].findViewById<View>(R.id.textView_showOnMap).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // Row 1 (id 2) opens a geo: intent at its latitude and longitude with a label after the
        // query.
        assertEquals("geo:35.7,51.4?q=35.7,51.4(مکان هشدار)", intent.data.toString())
    }
}
