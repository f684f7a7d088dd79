/*
 * Gives episode, unlock and ad pages to VideoAdapter and lets the VideoPagerView base play the
 * model URL of the current episode page. setVideoData builds the pages and jumps to an episode by
 * its place among the episode pages. updateData swaps the pages but keeps the position. The
 * getters translate between pager positions and episode numbers.
 */
package com.ralvemex.loveplaylet.video.tx

import android.content.Context
import android.util.AttributeSet
import app.video.feed.VideoAdapter
import com.ralvemex.loveplaylet.R
import com.ralvemex.loveplaylet.mvp.model.VedioBean
import com.ralvemex.loveplaylet.mvp.model.VideoMultiItemEntity

/** The episode player's pager: episode pages (1), the unlock panel (2) and draw-ad pages (3); an ended episode moves on. */
class SuperShortVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    VideoPagerView<VideoMultiItemEntity, VideoAdapter>(context, attrs, VideoAdapter(), R.id.video_user_video) {

    init {
        adapter.setOnVideoEndListener { next() }
    }

    /**
     * Unlock and ad pages give no URL, and neither do positions outside the list.
     */
    override fun urlAt(position: Int) = items.getOrNull(position)?.takeIf { it.itemType == 1 }?.model?.url

    fun setOnCustomChildClickListener(listener: VideoAdapter.OnChildClickListener) = adapter.setOnChildClickListener(listener)

    fun isAdPosition(position: Int) = items.getOrNull(position)?.itemType == 3

    fun isUnlockPosition(position: Int) = items.getOrNull(position)?.itemType == 2

    fun getData(): List<VideoMultiItemEntity> = items

    /** 0-based index of the current episode (for an ad or unlock page: of the next episode). */
    fun getRealSeeIndex() = items.take(page).count { it.itemType == 1 }

    /**
     * Counts every page, unlike getRealSeeIndex: with pages episode, episode, ad, episode and page
     * 3, this gives 3 and getRealSeeIndex gives 2.
     */
    fun getCurrentPosition() = page

    /**
     * Ad pages take the video of the item withAds passes in, plus a model with a null URL.
     */
    private fun pages(list: List<VideoMultiItemEntity>) = withAds(list) { VideoMultiItemEntity(3, it.video, VideoModel(null)) }

    /** Shows [list] (with draw-ad pages for non-VIP users) and plays episode [index] (0-based). */
    fun setVideoData(vedio: VedioBean?, list: List<VideoMultiItemEntity>, index: Int) {
        vedio?.let { adapter.setVideo(it) }
        adapter.setList(pages(list))
        var n = -1
        // n counts only episode pages, so index 2 finds the third episode page and skips any ads
        // or unlock panels between them.
        val position = items.indexOfFirst { it.itemType == 1 && ++n == index }
        // An index beyond the episodes lands on the last page.
        goTo(if (position < 0) items.size - 1 else position, true)
    }

    /** Replaces the pages and stays on the current one, replaying it when its content changed. */
    fun updateData(list: List<VideoMultiItemEntity>) {
        val current = page
        // Type and episode index identify what a page shows. Replacing an unlock panel with
        // episode 4 changes the pair, so the page is replayed.
        val before = items.getOrNull(current)?.let { it.itemType to it.video?.vedioIndex }
        adapter.setList(pages(list))
        val after = items.getOrNull(current)?.let { it.itemType to it.video?.vedioIndex }
        // Clamped so that a shorter list lands on its last page.
        if (after != before) goTo(current.coerceAtMost(items.size - 1), true)
    }

    fun scrollToPosition(position: Int) = goTo(position)

    fun pause() = hold()

    fun resume() = unhold()

    fun stop() = stopAll()

    fun release() = stopAll()
}
