/*
 * Stand-in for RemoteMessage of Firebase Cloud Messaging (see FirebaseMessagingService.kt): a push
 * message with its id and its notification's title and body, made by whoever delivers it.
 */
package com.google.firebase.messaging

class RemoteMessage(val messageId: String?, val notification: Notification?) {
    class Notification(val title: String?, val body: String?)
}
