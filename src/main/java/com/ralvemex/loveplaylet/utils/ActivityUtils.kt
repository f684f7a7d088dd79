/*
 * Keeps the live activities in a list ordered by last creation or resume, fed by lifecycle
 * callbacks on the application. The last element of the list is the current screen. register must
 * run before getCurrentActivity can return anything.
 */
package com.ralvemex.loveplaylet.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Tracks the live activities; the current one is the last created or resumed. */
object ActivityUtils {

    private val live = ArrayList<Activity>()

    fun register(app: Application) {
        live.clear()
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = touch(activity)
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) = touch(activity)
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                live.remove(activity)
            }
        })
    }

    /**
     * Null when no activity is alive or register has not run.
     */
    fun getCurrentActivity(): Activity? = live.lastOrNull()

    private fun touch(activity: Activity) {
        // Removing first keeps one entry per activity and moves it to the end.
        live.remove(activity)
        live.add(activity)
    }
}
