/*
 * Forwards info and error messages to android.util.Log under the caller's tag.
 */
package com.ralvemex.loveplaylet.utils

import android.util.Log

object LogUtils {

    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun error(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
