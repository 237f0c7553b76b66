/*
 * Carries out the Android actions the presenter asks for: handing an SMS command and number to a
 * messaging app, reading the saved send-method position, and finishing the activity.
 */
package ir.talrolor.gotracker.Activity.Tracers.offlinesetting

import android.app.Activity
import android.content.Intent
import android.net.Uri
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper

class OfflineTracerSettingsModel(private val activity: Activity) {

    private lateinit var presenter: OfflineTracerSettingsPresenter

    fun setPresenter(presenter: OfflineTracerSettingsPresenter) {
        this.presenter = presenter
    }

    fun sendSMS(command: String, number: String) {
        // ACTION_SENDTO with an smsto: URI and the sms_body extra opens a composer with the
        // recipient and text prefilled.
        val uri = Uri.parse("smsto:$number")
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        intent.putExtra("sms_body", command)
        activity.startActivity(intent)
    }

    fun getSendCommandMethodFromSharedPreferences(): Int {
        // When the key has never been saved, the position is 2.
        return SharedPreferenceHelper.getInt("send_command_method_position", 2)
    }

    fun finishActivity() {
        activity.finish()
    }
}
