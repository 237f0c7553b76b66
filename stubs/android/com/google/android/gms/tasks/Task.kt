/*
 * Stand-in for Task and OnCompleteListener of Google Play services' tasks library
 * (com.google.android.gms.tasks), which needs Google Play services. A stand-in task is made
 * complete, with its result; listeners are called on the main thread, as the real ones are.
 */
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}

class Task<TResult> internal constructor(val result: TResult) {
    val isSuccessful: Boolean = true

    fun addOnCompleteListener(listener: OnCompleteListener<TResult>): Task<TResult> {
        Handler(Looper.getMainLooper()).post { listener.onComplete(this) }
        return this
    }
}
