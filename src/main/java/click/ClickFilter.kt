/*
 * Throttles events per integer id within a 500 ms window, using a process-wide map from each id to
 * its last accepted time.
 */
package click

import android.content.Context
import android.os.SystemClock

import com.ralvemex.loveplaylet.MintsApplication

/** Drops repeated clicks (or calls) keyed by a view id. */
object ClickFilter {

    const val WINDOW_MS = 500L

    private val lastTimes = HashMap<Int, Long>()
    private var app: Context? = null

    /**
     * True when the same [id] was accepted less than [WINDOW_MS] ago; a null id is never filtered.
     * The record is kept per application instance (a new one starts afresh).
     */
    fun isFiltered(id: Int?): Boolean {
        if (id == null) return false
        val ctx = MintsApplication.getContext()
        if (ctx !== app) {
            app = ctx
            lastTimes.clear()
        }
        val now = SystemClock.elapsedRealtime()
        val last = lastTimes[id]
        // Only accepted calls update the time. With calls at 0, 300 and 600 ms, the second is
        // filtered and the third passes. A negative difference is not filtered.
        if (last != null && now - last in 0 until WINDOW_MS) return true
        lastTimes[id] = now
        return false
    }
}
