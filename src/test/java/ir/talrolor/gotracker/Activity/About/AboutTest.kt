/*
 * Robolectric test of the about screen. It checks the shown version label, then clicks each link
 * row and each contact in the support dialog and reads which Intent the app tried to start. The
 * opens helper turns a click into "action data" text, so one list comparison covers every row in
 * order.
 */
package ir.talrolor.gotracker.Activity.About

import android.view.View
import android.widget.TextView
import ir.talrolor.gotracker.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AboutTest {
    /**
     * Consumes the next started Intent from the application shadow, so each click must start
     * exactly one activity or the later reads shift by one. A click that starts nothing leaves
     * intent null and throws on intent.action.
     */
    private fun View.opens(id: Int): String {
        findViewById<View>(id).performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        return "${intent.action} ${intent.data}"
    }

    @Test
    fun showsTheVersionAndOpensTheLinksAndSupportContacts() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val root = activity.window.decorView
        assertEquals("نسخه : 1.7.0", activity.findViewById<TextView>(R.id.textView_version).text.toString())
        assertEquals(listOf("android.intent.action.VIEW https://tracking-service.example",
            "android.intent.action.VIEW https://telegram.me/example_channel",
            "android.intent.action.VIEW https://instagram.com/example_page"),
            listOf(R.id.linearLayout_website, R.id.linearLayout_telegram, R.id.linearLayout_instagram).map { root.opens(it) })

        // The support contacts live in a dialog, so their views are looked up from the latest
        // dialog's window rather than from the activity.
        activity.findViewById<View>(R.id.linearLayout_callSupport).performClick()
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        assertEquals(listOf("android.intent.action.DIAL tel:09000000001", "android.intent.action.DIAL tel:09000000002",
            "android.intent.action.DIAL tel:09000000003", "android.intent.action.VIEW https://wa.me/+989000000001",
            "android.intent.action.VIEW https://wa.me/+989000000002", "android.intent.action.VIEW https://telegram.me/example_support",
            "android.intent.action.VIEW https://telegram.me/example_support2"),
            listOf(R.id.textView_phone1, R.id.textView_phone2, R.id.textView_phone3, R.id.textView_whatsapp1, R.id.textView_whatsapp2,
                R.id.textView_telegram1, R.id.textView_telegram2).map { dialog.opens(it) })
    }
}
