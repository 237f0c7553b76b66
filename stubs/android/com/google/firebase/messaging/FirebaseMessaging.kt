/*
 * Stand-in for FirebaseMessaging of Firebase Cloud Messaging, which needs Google Play services:
 * hands out a registration token, a random one made once per process.
 */
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseMessaging private constructor() {
    var isAutoInitEnabled: Boolean = true

    val token: Task<String>
        get() = Task(TOKEN)

    companion object {
        private val INSTANCE = FirebaseMessaging()
        private val TOKEN = UUID.randomUUID().toString()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = INSTANCE
    }
}
