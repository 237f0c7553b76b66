/*
 * Robolectric tests of the PIN and fingerprint screen, started with a stored pin in its Intent
 * extras. Helpers press keypad digits, read the four dot switchers as a string of displayed
 * children, and take the next started activity. The tests check that the right pin or a recognised
 * finger opens MainActivity and that a wrong pin alerts and clears the dots. They also check that
 * closing the finger dialog or leaving the screen stops Reprint from listening.
 */
package ir.talrolor.gotracker.Activity.FingerPrint

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.ViewSwitcher
import com.github.ajalt.reprint.core.Reprint
import ir.talrolor.gotracker.Activity.Main.MainActivity
import ir.talrolor.gotracker.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FingerPrintTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Built lazily on first use, and that build is what shows the finger dialog.
     */
    private val activity by lazy {
        Robolectric.buildActivity(FingerPrintActivity::class.java, Intent(app, FingerPrintActivity::class.java).putExtra("pin", "1204")).setup().get()
    }
    private val keys = listOf(R.id.linearLayout_0, R.id.linearLayout_1, R.id.linearLayout_2, R.id.linearLayout_3, R.id.linearLayout_4,
        R.id.linearLayout_5, R.id.linearLayout_6, R.id.linearLayout_7, R.id.linearLayout_8, R.id.linearLayout_9)

    /**
     * it - '0' turns a digit character into its index; for example '7' presses keys[7], and a
     * non-digit would index out of range.
     */
    private fun type(digits: String) = digits.forEach { activity.findViewById<View>(keys[it - '0']).performClick() }

    /**
     * Each dot reads 1 when filled and 0 when empty, so one entered digit gives "1000".
     */
    private fun dots() = listOf(R.id.viewSwitcher_firstDot, R.id.viewSwitcher_secondDot, R.id.viewSwitcher_thirdDot, R.id.viewSwitcher_fourthDot)
        .joinToString("") { activity.findViewById<ViewSwitcher>(it).displayedChild.toString() }

    /**
     * Null when nothing was started, which the negative checks rely on.
     */
    private fun opened() = shadowOf(app).nextStartedActivity?.component?.className

    @Test
    fun theStoredPinOpensMain() {
        type("1204")
        assertEquals(MainActivity::class.java.name, opened())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun wrongPinShowsItsMessageAndClearsTheDotsClearRemovesTheLastDigit() {
        type("1205")
        assertEquals(app.getString(R.string.wrong_pin),
            shadowOf(app).latestPopupWindow.contentView.findViewById<TextView>(R.id.textView_message).text.toString())
        assertEquals("0000", dots())
        assertNull(opened())

        // After "13" and one clear, only the 1 remains, so typing "204" completes the stored pin.
        type("13")
        activity.findViewById<View>(R.id.linearLayout_clear).performClick()
        assertEquals("1000", dots())
        type("204")
        assertEquals(MainActivity::class.java.name, opened())
    }

    @Test
    fun recognisedFingerOpensMain() {
        // activity.let forces the lazy activity to be built first, so the latest dialog is the
        // finger dialog.
        val dialog = activity.let { ShadowDialog.getLatestDialog() }
        assertTrue(dialog.isShowing)
        // A false presentation keeps the dialog open and shows the invalid-finger text without
        // starting anything.
        Reprint.presentFinger(false)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.textView_invalidFinger).visibility)
        assertNull(opened())
        Reprint.presentFinger(true)
        assertEquals(MainActivity::class.java.name, opened())
    }

    @Test
    fun cancellingTheDialogOrLeavingStopsListeningForAFinger() {
        val screen = Robolectric.buildActivity(FingerPrintActivity::class.java, Intent(app, FingerPrintActivity::class.java).putExtra("pin", "1204")).setup()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textView_done).performClick()
        // Runs the work posted by the dialog's dismissal before the check.
        shadowOf(Looper.getMainLooper()).idle()
        // presentFinger returns false once nothing is listening, so this shows the done button
        // ended the scan.
        assertFalse(Reprint.presentFinger(true))
        // Listening is started again from the finger button, then the screen is driven through
        // pause, stop and destroy, after which it must have ended again.
        screen.get().findViewById<View>(R.id.linearLayout_enter_by_finger_printer).performClick()
        screen.pause().stop().destroy()
        assertFalse(Reprint.presentFinger(true))
        assertNull(opened())
    }
}
