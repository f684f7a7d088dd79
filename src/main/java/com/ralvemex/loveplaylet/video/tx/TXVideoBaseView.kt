/*
 * Puts a VodPlayer behind the inflated player_video_view layout and ties the screen's keep-awake
 * flag to playback: a start sets it, and an end or a stop clears it. An end is also passed on to
 * the single VideoEndListener, which is read only when the end arrives, so it can be set or
 * cleared at any time. The other methods forward to the player, and stopPlay and release do
 * exactly what stop does.
 */
package com.ralvemex.loveplaylet.video.tx

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.ralvemex.loveplaylet.R
import player.VodPlayer

/** A player page's video surface: the cover image (iv_cover) over the player, which plays one URL at a time. */
class TXVideoBaseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    fun interface VideoEndListener {
        fun onVideoEnd()
    }

    /**
     * Assigned once here and never reassigned, so it is never null and the safe calls below always
     * reach the player.
     */
    val player: VodPlayer? = VodPlayer()
    private var endListener: VideoEndListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.player_video_view, this, true)
        player?.listener = object : VodPlayer.Listener {
            override fun onStart(url: String) {
                keepScreenOn = true
            }

            override fun onEnd(url: String) {
                keepScreenOn = false
                endListener?.onVideoEnd()
            }
        }
    }

    fun setOnVideoEndListener(listener: VideoEndListener?) {
        endListener = listener
    }

    /** Plays [url] from its start; a null or blank URL stops instead. */
    fun startPlay(url: String?) {
        if (url.isNullOrBlank()) stop() else player?.startPlay(url)
    }

    fun pause() {
        player?.pause()
    }

    fun resume() {
        player?.resume()
    }

    fun stop() {
        player?.stop()
        keepScreenOn = false
    }

    fun stopPlay() = stop()

    fun release() = stop()
}
