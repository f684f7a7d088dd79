/*
 * Shared test helpers: a fresh BackendServer per test, a looper-pumping wait for its answers and
 * the visible texts of a view tree.
 */
package com.ralvemex.loveplaylet

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import config.AppConfig
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Starts a fresh backend stand-in on loopback and points the app's one base-URL setting at it. */
fun startBackend() {
    // start keeps a running server and its users, so without stopping first a test inherits the
    // previous test's state.
    BackendServer.stop()
    AppConfig.baseUrl = "http://127.0.0.1:" + BackendServer.start(0) + "/"
}

/** Runs the main looper (advancing its clock) until [cond] holds: server answers arrive from other threads. */
fun waitUntil(cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
        // Advancing 50 ms per pass lets delayed posts come due.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
    }
}

/** Texts of the shown TextViews under [view], in layout order. */
fun shownTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}
