/*
 * Opens the offline tracer settings screen and checks that its root holds one row per command, in
 * a fixed order. It then drives one row's dialog: entering a SIM number and submitting must start
 * an SMS intent to that number, with the row's command as its body.
 */
package ir.talrolor.gotracker.Activity.Tracers.offlinesetting

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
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
class OfflineTracerSettingsTest {
    @Test
    fun eachCodeAsksForTheSimNumberAndOpensSmsToIt() {
        val activity = Robolectric.buildActivity(OfflineTracerSettingsActivity::class.java).setup().get()
        val root = activity.findViewById<LinearLayout>(R.id.linearLayout_tracerSettingsRoot)
        // Reads the command title of every child row, so each child must hold that title view, or
        // findViewById returns null and the call fails.
        val commands = (0 until root.childCount).map { root.getChildAt(it).findViewById<TextView>(R.id.textView_title_command).text.toString() }
        assertEquals(listOf("RELAY,1#", "RELAY,0#", "URL#"), commands)

        // Row 2 is the third row, the URL# command asserted just above.
        root.getChildAt(2).findViewById<View>(R.id.textView_setAndSend_rtsb).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.editText_tsret).setText("09125555555")
        dialog.findViewById<View>(R.id.textView_submit_tsret).performClick()
        val sms = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertEquals("smsto:09125555555", sms.dataString)
        assertEquals("URL#", sms.getStringExtra("sms_body"))
    }
}
