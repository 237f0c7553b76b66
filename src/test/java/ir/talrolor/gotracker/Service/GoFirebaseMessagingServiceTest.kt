/*
 * Hands notification messages to a freshly set-up messaging service and reads back what the shadow
 * NotificationManager posted, once with the notification permission granted and once with it
 * denied.
 */
package ir.talrolor.gotracker.Service

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoFirebaseMessagingServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read asks the shadow again and sees notifications posted since.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /**
     * Builds a new service for every delivery; the message id is derived from the title, so
     * "Speeding" becomes "m-Speeding".
     */
    private fun deliver(title: String, body: String) = Robolectric.setupService(GoFirebaseMessagingService::class.java)
        .onMessageReceived(RemoteMessage("m-$title", RemoteMessage.Notification(title, body)))

    @Test
    fun aMessagePostsItsTitleAndBodyOnChannelGTracker() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        deliver("Speeding", "95 km/h")
        // single() fails unless exactly one notification was posted.
        val posted = notifications.single()
        assertEquals(listOf("GTracker", "Speeding", "95 km/h"),
            listOf(posted.channelId, shadowOf(posted).contentTitle, shadowOf(posted).contentText))
    }

    @Test
    fun withoutThePermissionNothingIsPosted() {
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        deliver("Speeding", "95 km/h")
        assertEquals(0, notifications.size)
    }
}
