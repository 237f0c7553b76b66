/*
 * Handles this screen's navigation on the host activity: it opens the main screen and then
 * finishes this one, which takes the lock screen off the back stack.
 */
package ir.talrolor.gotracker.Activity.FingerPrint

import android.app.Activity
import android.content.Intent
import ir.talrolor.gotracker.Activity.Main.MainActivity

class FingerPrintModel(private val activity: Activity) {

    private var presenter: FingerPrintPresenter? = null

    fun setPresenter(presenter: FingerPrintPresenter) {
        this.presenter = presenter
    }

    fun startMainActivity() {
        val intent = Intent(activity, MainActivity::class.java)
        activity.startActivity(intent)
        finishActivity()
    }

    fun finishActivity() {
        activity.finish()
    }
}
