/*
 * Gives screen views a shared base: a loading bar with a flag that tracks it, a top alert for
 * in-screen messages, and toasts. Each message method accepts either text or a string resource id.
 */
package ir.talrolor.gotracker.Activity

import android.app.Activity
import android.widget.LinearLayout
import android.widget.Toast
import ir.talrolor.gotracker.CustomView.LoadingBar
import ir.talrolor.gotracker.CustomView.TopAlert

abstract class BaseView
(private val activity: Activity) : LinearLayout(activity) {

    private val loadingBar: LoadingBar = LoadingBar(activity)
    private val topAlert: TopAlert = TopAlert(activity)

    // Callers can read it, but only progressBarManager changes it, so it stays in step with
    // whether the loading bar was started or stopped.
    var isLoading = false
        private set

    fun progressBarManager(show: Boolean) {
        if (show) {
            isLoading = true
            loadingBar.start()
        } else {
            isLoading = false
            loadingBar.stop()
        }
    }

    fun showMessage(message: String, alertType: TopAlert.AlertType, type: TopAlert.Type = TopAlert.Type.SHORT) {
        topAlert.show(alertType, message, type)
    }

    // Turns the resource id into text through the activity and delegates, so both overloads share
    // one display path.
    fun showMessage(messageID: Int, alertType: TopAlert.AlertType, type: TopAlert.Type = TopAlert.Type.SHORT) {
        showMessage(activity.getString(messageID), alertType, type)
    }

    fun showToastMessage(message: String, duration: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(activity.applicationContext, message, duration).show()
    }

    fun showToastMessage(messageID : Int, duration: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(activity.applicationContext, activity.getString(messageID), duration).show()
    }
}
