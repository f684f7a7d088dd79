/*
 * Feeds NewRecommendAdapter's pages to the pager. A VIDEO_ITEM page plays its model's URL; an
 * ADS_ITEM page has no URL, so every video stops there. An episode end reported by the adapter
 * moves on one page, and does nothing on the last page. bindData and playAt force their page to
 * play again, and the playback calls map onto hold, unhold and stopAll.
 */
package com.ralvemex.loveplaylet.video.tx.newrecommend

import android.content.Context
import android.util.AttributeSet
import com.ralvemex.loveplaylet.R
import com.ralvemex.loveplaylet.mvp.model.VedioBean
import com.ralvemex.loveplaylet.mvp.model.VideoMultiItemEntity4
import com.ralvemex.loveplaylet.video.tx.VideoPagerView

/** The recommend player's pager: a page per episode, free (1) or locked (2); an ended episode moves on. */
class NewSuperShortVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    VideoPagerView<VideoMultiItemEntity4, NewRecommendAdapter>(context, attrs, NewRecommendAdapter(), R.id.video_user_video) {

    init {
        adapter.setVideoEndListener { next() }
    }

    override fun urlAt(position: Int) = items.getOrNull(position)?.takeIf { it.itemType == NewRecommendAdapter.VIDEO_ITEM }?.model?.url

    fun setOnCustomChildClickListener(listener: NewRecommendAdapter.OnChildClickListener) = adapter.setChildClickListener(listener)

    /** Shows [list] and plays the episode at [index] (0-based, clamped). */
    fun bindData(vedio: VedioBean?, list: List<VideoMultiItemEntity4>, index: Int) {
        vedio?.let { adapter.setCurrentVideo(it) }
        adapter.setList(list)
        // Example: index 7 with 5 items gives 4. An empty list gives 0, which goTo ignores.
        goTo(index.coerceAtMost(items.size - 1).coerceAtLeast(0), true)
    }

    fun isLocked(position: Int) = items.getOrNull(position)?.itemType == NewRecommendAdapter.ADS_ITEM

    fun isAdPosition(position: Int) = false

    fun getData(): List<VideoMultiItemEntity4> = items

    fun getRealSeeIndex() = page

    fun getCurrentPosition() = page

    fun seekTo(position: Int) = goTo(position)

    /** Plays the episode at [position], unlocking its page first (after a verified reward). */
    fun playAt(position: Int) {
        val e = items.getOrNull(position) ?: return
        // The locked entry is replaced by a VIDEO_ITEM copy with the same video, model and type,
        // so urlAt now returns its URL.
        if (e.itemType != NewRecommendAdapter.VIDEO_ITEM) adapter.setData(position, VideoMultiItemEntity4(NewRecommendAdapter.VIDEO_ITEM, e.video, e.model, e.type))
        goTo(position, true)
    }

    fun stopPlayback() = hold()

    fun resumePlayback() = unhold()

    fun release() = stopAll()

    fun destroy() = stopAll()
}
