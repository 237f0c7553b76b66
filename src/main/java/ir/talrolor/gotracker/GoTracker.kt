/*
 * Sets up preferences, fingerprint support and push messaging when the app process starts. The
 * messaging token arrives asynchronously and is stored in Auth. Unless the notification setting is
 * off, the app then subscribes with the server and saves the returned key in preferences.
 */
package ir.talrolor.gotracker

import android.app.Application
import com.github.ajalt.reprint.core.Reprint
import com.google.firebase.messaging.FirebaseMessaging
import ir.talrolor.gotracker.DataModel.NotificationSubscribeResponse
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import okhttp3.ResponseBody

class GoTracker : Application() {

    override fun onCreate() {
        super.onCreate()

        // shared preference init
        SharedPreferenceHelper.initSharedPreferences(applicationContext)

        // reprint init: for fingerPrint
        Reprint.initialize(this)

        // firebase notification
        FirebaseMessaging.getInstance().isAutoInitEnabled = true
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                // A failed token request ends silently: Auth.notificationToken is left as it was
                // and no subscription is sent.
                return@addOnCompleteListener
            }

            // get token
            val token = task.result
            println("fcm:$token")
            Auth.notificationToken = token

            // ask for notification
            if (getNotificationStatusFromSharedPreferences()) {
                subscribeNotification()
            }
        }
    }

    private fun subscribeNotification() {
        ApiClients.subscribeNotification(object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                val response = data as? NotificationSubscribeResponse
                // Only a response of the expected type with a non-empty keyMd5 is saved; errors
                // and empty keys leave the stored key unchanged.
                if (response != null && response.data.keyMd5.isNotEmpty()) {
                    SharedPreferenceHelper.setValue("notification_key_md5", response.data.keyMd5)
                }
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                // nothing
            }
        })
    }

    fun getNotificationStatusFromSharedPreferences(): Boolean {
        // Defaults to true, so the app subscribes unless the flag was saved as false.
        return SharedPreferenceHelper.getBoolean("notification_status", true)
    }
}
