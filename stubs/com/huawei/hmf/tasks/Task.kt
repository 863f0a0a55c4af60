// Stand-in for Huawei's Task (com.huawei.hmf.tasks), as ML Kit analyzers return it: an already
// finished task whose listeners are called on the main looper.
package com.huawei.hmf.tasks

import android.os.Handler
import android.os.Looper

class Task<T>(private val result: T?, private val exception: Exception?) {
    fun addOnSuccessListener(listener: OnSuccessListener<T?>): Task<T> {
        if (exception == null) Handler(Looper.getMainLooper()).post { listener.onSuccess(result) }
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        if (exception != null) Handler(Looper.getMainLooper()).post { listener.onFailure(exception) }
        return this
    }
}

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}
