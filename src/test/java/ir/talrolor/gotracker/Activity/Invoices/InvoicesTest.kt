/*
 * Robolectric tests of the invoice list, which loads from the payment API using the session token.
 * They check the request path, the texts bound into the first row, and that the pay and
 * show-invoice views open a chooser whose wrapped Intent points at the payment pages. They also
 * check that a failed load shows a try-again view, which then reloads.
 */
package ir.talrolor.gotracker.Activity.Invoices

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.TestServer
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.Network.RetrofitClient
import ir.talrolor.gotracker.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InvoicesTest {
    /**
     * JUnit creates one instance per test method, so each test gets its own server, shut down in
     * tearDown.
     */
    private val server = TestServer()
    private val invoices = """{"status":1,"data":[{"created_at":"2024-03-01 10:00:00","extra":{"total":900000},"id":2,
        "invoice_code":"GT-1002","is_paid":0,"paid_at":null,"tracers":[{"amount":900000,"expires_at":"2025-03-01T10:00:00","id":1,
        "imei":"1","installed_at":"2024-01-01T10:00:00","jexpiresAt":"1403/12/11","serial":"1","title":"Tracer 1"}],
        "transaction_code":0,"updated_at":"2024-03-01 10:00:00","user":{"created_at":"","email":null,"id":1,"mcode":"1",
        "mobile":"09120000000","name":"Ali"},"user_id":1}]}"""

    @Before
    fun setUp() {
        // Set before start, since the request reads Auth.token when it is made.
        Auth.token = "tok-1"
    }

    @After
    fun tearDown() = server.server.shutdown()

    private fun start() = Robolectric.buildActivity(InvoicesActivity::class.java).setup().get()

    /**
     * Waits until the asynchronous load has set the adapter, then measures and lays out the list
     * by hand so that getChildAt(0) returns a row.
     */
    private fun RecyclerView.firstRow(): View {
        waitFor { adapter != null }
        measure(0, 0)
        layout(0, 0, 1000, 2000)
        return getChildAt(0)
    }

    private fun opened(view: View): String {
        view.performClick()
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The click starts a chooser; the target is the Intent wrapped in EXTRA_INTENT, and its
        // data URI is returned as text.
        return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data.toString()
    }

    @Test
    fun listsTheInvoicesPaysAndOpensOne() {
        server.answer("GET user-invoices", invoices)
        val activity = start()
        val row = activity.findViewById<RecyclerView>(R.id.recyclerView).firstRow()
        // The token travels as the token query parameter on the payment path.
        assertEquals("/payment/api/user-invoices?token=tok-1", server.request("user-invoices")!!.path)
        assertEquals(listOf("GT-1002", "900000", "پرداخت نشده", "Tracer 1"),
            listOf(R.id.textView_invocieId, R.id.textView_totalPrice, R.id.textView_status, R.id.textView_tracerTitle)
                .map { row.findViewById<TextView>(it).text.toString() })

        assertEquals("${RetrofitClient.BASE_URL}/payment/?token=tok-1", opened(activity.findViewById(R.id.textView_right)))
        assertEquals("${RetrofitClient.BASE_URL}/payment/invoice/GT-1002", opened(row.findViewById(R.id.textView_showInvoice)))
    }

    @Test
    fun aFailedLoadShowsTryAgain() {
        // With no answer queued, the first load fails, so the try-again view appears and the list
        // root is hidden.
        val activity = start()
        waitFor { activity.findViewById<View>(R.id.linearLayout_tryAgainRoot).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.linearLayout_invociesRoot).visibility)

        server.answer("GET user-invoices", invoices)
        // The answer is queued before the retry, so the row appearing shows the reload used it.
        activity.findViewById<View>(R.id.linearLayout_tryAgain).performClick()
        activity.findViewById<RecyclerView>(R.id.recyclerView).firstRow()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.linearLayout_tryAgainRoot).visibility)
    }
}
