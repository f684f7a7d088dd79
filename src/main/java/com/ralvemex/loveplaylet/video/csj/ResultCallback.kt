/*
 * Delivers a numeric result code and a success flag to one listener.
 */
package com.ralvemex.loveplaylet.video.csj

interface ResultCallback {
    fun onResult(resultCode: Int, success: Boolean)
}
