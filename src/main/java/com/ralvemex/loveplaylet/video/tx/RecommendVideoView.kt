/*
 * Builds one pager page per drama, runs the pages through withAds and gives them to
 * VideoFeedAdapter. The VideoPagerView base plays the recommendUrl of the current video page.
 * onPage keeps the adapter's position in step and fires the load-more callback on the last page.
 * setData starts over at page 0 and addData appends.
 */
package com.ralvemex.loveplaylet.video.tx

import android.content.Context
import android.util.AttributeSet
import app.video.feed.VideoFeedAdapter
import com.ralvemex.loveplaylet.R
import com.ralvemex.loveplaylet.mvp.model.VedioBean
import com.ralvemex.loveplaylet.mvp.model.VideoMultiItemEntity2

/** The recommend feed: a page per drama playing its recommendUrl, draw-ad pages for non-VIP users. */
class RecommendVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    VideoPagerView<VideoMultiItemEntity2, VideoFeedAdapter>(context, attrs, VideoFeedAdapter(), R.id.item_video_view) {

    private var loadMore: (() -> Unit)? = null
    private var videoEnd: (() -> Unit)? = null
    /**
     * The list size at which more pages were last requested; -1 means none yet.
     */
    private var askedAt = -1

    val data: List<VideoMultiItemEntity2> get() = items
    val currentPosition: Int get() = page

    init {
        adapter.setVideoEndListener { videoEnd?.invoke() }
    }

    override fun urlAt(position: Int) =
        items.getOrNull(position)?.takeIf { it.itemType == VideoFeedAdapter.TYPE_VIDEO }?.video?.recommendUrl

    override fun onPage(position: Int) {
        adapter.setPosition(position)
        // The last page asks once per list size for more.
        if (position == items.size - 1 && askedAt != items.size) {
            askedAt = items.size
            loadMore?.invoke()
        }
    }

    /**
     * done is how many video pages already exist, passed to withAds so it counts on from the pages
     * already shown.
     */
    private fun pages(list: List<VedioBean>, done: Int = 0) =
        withAds(list.map { VideoMultiItemEntity2(VideoFeedAdapter.TYPE_VIDEO, it) }, done) {
            VideoMultiItemEntity2(VideoFeedAdapter.TYPE_AD, null)
        }

    fun setData(list: List<VedioBean>) {
        adapter.setPosition(0)
        adapter.setList(pages(list))
        // Reset after the new list so its last page can ask for more again.
        askedAt = -1
        goTo(0, true)
    }

    fun addData(list: List<VedioBean>) {
        adapter.addData(pages(list, items.count { it.itemType == VideoFeedAdapter.TYPE_VIDEO }))
    }

    fun notifyDataChanged() = adapter.notifyItemRangeChanged(0, items.size)

    fun setOnLoadMoreListener(listener: () -> Unit) {
        loadMore = listener
    }

    fun setOnVideoEndListener(listener: () -> Unit) {
        videoEnd = listener
    }

    fun setOnCustomChildClickListener(listener: VideoFeedAdapter.OnCustomChildClickListener) =
        adapter.setCustomChildClickListener(listener)

    fun pause() = hold()

    fun resume() = unhold()

    fun release() = stopAll()

    fun destroy() = stopAll()
}
