/*
 * Stand-in for Reprint (com.github.ajalt.reprint), the fingerprint library; the sensor is a
 * device, so a finger is presented by calling presentFinger. initialize() makes the sensor
 * available; authenticate() waits for a finger: a recognised one ends it with onSuccess, an
 * unknown one calls onFailure (not fatal) and keeps waiting; cancelAuthentication() stops waiting.
 */
package com.github.ajalt.reprint.core

import android.content.Context

enum class AuthenticationFailureReason { NO_HARDWARE, AUTHENTICATION_FAILED }

interface AuthenticationListener {
    fun onSuccess(moduleTag: Int)
    fun onFailure(failureReason: AuthenticationFailureReason, fatal: Boolean, errorMessage: CharSequence, moduleTag: Int, errorCode: Int)
}

object Reprint {
    private const val MODULE_TAG = 1
    private var initialized = false
    private var pending: AuthenticationListener? = null

    @JvmStatic
    fun initialize(context: Context) {
        initialized = true
    }

    @JvmStatic
    fun authenticate(listener: AuthenticationListener) {
        if (!initialized) {
            listener.onFailure(AuthenticationFailureReason.NO_HARDWARE, true, "No fingerprint sensor", MODULE_TAG, 0)
            return
        }
        pending = listener
    }

    @JvmStatic
    fun cancelAuthentication() {
        pending = null
    }

    /** Presents a finger to the sensor; returns false when no authentication was waiting for one. */
    @JvmStatic
    fun presentFinger(recognised: Boolean): Boolean {
        val listener = pending ?: return false
        if (recognised) {
            pending = null
            listener.onSuccess(MODULE_TAG)
        } else {
            listener.onFailure(AuthenticationFailureReason.AUTHENTICATION_FAILED, false, "Fingerprint not recognized", MODULE_TAG, 0)
        }
        return true
    }
}
