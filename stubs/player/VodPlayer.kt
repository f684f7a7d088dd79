// Stand-in for the video player SDK behind TXVideoBaseView: a renderer that "plays" a URL for a
// short fixed time, reports the start at once and the end on the main looper.
package player

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

class VodPlayer(private val playMs: Long = 1500) {
    interface Listener {
        fun onStart(url: String)
        fun onEnd(url: String)
    }

    var listener: Listener? = null
    private val handler = Handler(Looper.getMainLooper())
    private var url: String? = null
    private var left = 0L
    private var since = 0L
    var isPlaying = false
        private set

    private val end = Runnable {
        isPlaying = false
        left = 0
        url?.let { listener?.onEnd(it) }
    }

    fun startPlay(url: String) {
        stop()
        this.url = url
        left = playMs
        resume()
        listener?.onStart(url)
    }

    fun pause() {
        if (!isPlaying) return
        handler.removeCallbacks(end)
        left = (left - (SystemClock.uptimeMillis() - since)).coerceAtLeast(1)
        isPlaying = false
    }

    fun resume() {
        if (isPlaying || url == null || left <= 0) return
        since = SystemClock.uptimeMillis()
        isPlaying = true
        handler.postDelayed(end, left)
    }

    fun stop() {
        handler.removeCallbacks(end)
        isPlaying = false
        url = null
    }

    fun currentUrl(): String? = url
}
