/*
 * Forwards debug and error messages, with an optional throwable, to android.util.Log under the
 * caller's tag.
 */
package com.caldario.android.ad.utils

import android.util.Log

object AdLog {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun e(tag: String, throwable: Throwable, msg: String) {
        Log.e(tag, msg, throwable)
    }
}
