// Stand-in for Google Play services' Task (com.google.android.gms.tasks), as Firebase Remote Config
// returns it: an already finished task whose listeners are called on the main looper.
package com.google.android.gms.tasks

import android.app.Activity
import android.os.Handler
import android.os.Looper

class Task<T>(val isSuccessful: Boolean, private val result: T?) {
    fun getResult(): T? = result

    fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<T>): Task<T> {
        Handler(Looper.getMainLooper()).post { listener.onComplete(this) }
        return this
    }
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
