/*
 * Walks the app screen by screen. Each activity is built from the intent that started it, and the
 * main looper is run until that screen starts a next activity or eight seconds pass. The visible
 * texts of its window, and of any dialog still showing, are then printed. The walk ends at the
 * first screen that starts nothing in time.
 */
package ir.talrolor.gotracker

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import ir.talrolor.gotracker.Activity.Splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start, not a test (build-support/start.sh runs it against the stand-in server): the
 * launcher screen with the Application, then each screen it moves on to, printed with its texts.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        var intent: Intent? = Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
        while (intent != null) {
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            val end = System.currentTimeMillis() + 8000
            intent = null
            while (intent == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
                // Started intents without a component, such as implicit ones, are taken off the
                // queue and ignored, so polling goes on.
                intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.takeIf { it.component != null }
            }
            println("== ${activity.javaClass.simpleName} ==\n" + texts(activity.window.decorView).joinToString(" | "))
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("  dialog: " + texts(it.window!!.decorView).joinToString(" | ")) }
        }
    }

    /**
     * Invisible or gone views are dropped together with their children; EditText must be tested
     * before TextView, which it extends, so fields print as [text], [hint] or [].
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is EditText -> listOf("[${view.text.ifEmpty { view.hint ?: "" }}]")
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
