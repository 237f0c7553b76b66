/*
 * Turns every incoming push message into a system notification. onMessageReceived hands the
 * message to showNotification, which first makes sure the "GTracker" channel exists on Android O
 * and later, then stops when notification permission is missing, and otherwise posts a
 * notification built from the message's title and body.
 */
package ir.talrolor.gotracker.Service

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import ir.talrolor.gotracker.R

class GoFirebaseMessagingService: FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        showNotification(remoteMessage)
    }

    private fun showNotification(remoteMessage: RemoteMessage) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel("GTracker", "main notifications")
        }

        // Without the permission the message is dropped, with no retry and no fallback.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)!=PackageManager.PERMISSION_GRANTED){
            return
        }

        // The message id is the tag and 0 the id, so a later post with the same tag replaces the
        // earlier one. A missing title becomes an empty string, while a missing body is passed on
        // as null.
        NotificationManagerCompat.from(this).notify(remoteMessage.messageId, 0, NotificationCompat.Builder(this, "GTracker")
            .setContentTitle(remoteMessage.notification?.title ?: "")
            .setContentText(remoteMessage.notification?.body)
            .setSmallIcon(R.drawable.logo)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setOnlyAlertOnce(true)
            .build())
    }

    private fun createNotificationChannel(id:String, name:String) {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = notificationManager.getNotificationChannel(id)
        // The channel is created again when it is absent or its stored name differs. Its id must
        // match the one the builder uses.
        if (channel==null || channel.name!=name){
            val notificationChannel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.setShowBadge(false)
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

}
