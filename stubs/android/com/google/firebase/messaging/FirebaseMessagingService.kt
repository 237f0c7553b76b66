/*
 * Stand-in for FirebaseMessagingService of Firebase Cloud Messaging, which needs Google Play
 * services. Nothing pushes here: a message is delivered by calling onMessageReceived on the service.
 */
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
