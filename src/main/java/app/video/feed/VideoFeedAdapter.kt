/*
 * Binds a feed list with two row types: video rows get episode labels, a Glide cover, a Lottie
 * collect icon and click forwarding, and every other row is an ad row filled by the shared
 * HomeDrawExpressManager. Callers supply state through setters. The click listener field is read
 * when a click happens, but the video-end listener is read when a row binds. The position set by
 * setPosition decides which players keep running when their rows detach. Recycled video rows have
 * their cover load cleared.
 */
package app.video.feed

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralvemex.loveplaylet.R
import com.ralvemex.loveplaylet.ad.draw.HomeDrawExpressManager
import com.ralvemex.loveplaylet.ad.express.ExpressAdListener
import com.ralvemex.loveplaylet.mvp.model.VedioBean
import com.ralvemex.loveplaylet.mvp.model.VideoMultiItemEntity2
import com.ralvemex.loveplaylet.utils.DensityUtils
import com.ralvemex.loveplaylet.video.tx.TXVideoBaseView

class VideoFeedAdapter : BaseMultiItemQuickAdapter<VideoMultiItemEntity2, BaseViewHolder>(null) {

    /**
     * Index into data of the row treated as current; it starts at 0 and is read only by
     * onViewDetachedFromWindow.
     */
    private var position = 0
    private var customChildClickListener: OnCustomChildClickListener? = null
    private var videoEndListener: TXVideoBaseView.VideoEndListener? = null

    /**
     * Maps itemType 1 and 3 to their layouts; convert binds any row that is not TYPE_VIDEO with
     * the ad path.
     */
    init {
        addItemType(TYPE_VIDEO, R.layout.item_tx_video)
        addItemType(TYPE_AD, R.layout.item_draw_ad)
    }

    override fun convert(helper: BaseViewHolder, item: VideoMultiItemEntity2) {
        if (helper.itemViewType == TYPE_VIDEO) {
            bindVideoItem(helper, item.video)
        } else {
            bindAdItem(helper)
        }
    }

    private fun bindAdItem(helper: BaseViewHolder) {
        // Each bind sends a fresh request whose callback keeps this holder, so a delivered ad view
        // goes into this holder's container.
        HomeDrawExpressManager.getInstance().requestShow(DrawAdCallback(helper))
    }

    private fun bindVideoItem(helper: BaseViewHolder, vedioBean: VedioBean?) {
        // A null bean fails this check and takes the else branch. For example, status 0 with
        // vedioTotal 80 gives "共80集 已完结".
        if (vedioBean?.completeStatus == 0) {
            helper.setText(R.id.tv_update_num, "共" + vedioBean.vedioTotal + "集 已完结")
        } else {
            helper.setText(R.id.tv_update_num, "共" + vedioBean?.vedioTotal + "集 更新中")
        }
        helper.setText(R.id.username_tv, vedioBean?.title)
        // 当前集数
        helper.setText(R.id.usertitle_tv, "第" + vedioBean?.recommendIndex + "集")
        val txVideoView = helper.getView<TXVideoBaseView>(R.id.item_video_view)
        // skipMemoryCache with DiskCacheStrategy.ALL makes covers come from the disk cache rather
        // than the memory cache.
        Glide.with(context).load(vedioBean?.coverImage)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .centerCrop()
            .into(txVideoView.findViewById<ImageView>(R.id.iv_cover))

        // Shows a still frame of the asset that matches the collect state at bind time; nothing
        // plays here.
        if (vedioBean?.collect == 0) {
            showCollectIcon(helper.getView(R.id.iv_collect))
        } else {
            showCancelCollectIcon(helper.getView(R.id.iv_collect))
        }
        helper.setText(R.id.tv_collect_num, vedioBean?.hot)
        // The animation choice uses the collect value captured when the row was bound. The
        // listener field is read at click time, so a listener set after binding still gets clicks,
        // along with the row's current adapterPosition.
        helper.getView<View>(R.id.ll_collect).setOnClickListener {
            if (vedioBean?.collect == 0) {
                playCollectAnimation(helper.getView(R.id.iv_collect))
            } else {
                playCancelCollectAnimation(helper.getView(R.id.iv_collect))
            }
            if (customChildClickListener != null) {
                customChildClickListener!!.onCustomChildClick(it, helper.adapterPosition)
            }
        }
        helper.getView<View>(R.id.ll_bottom).setOnClickListener {
            if (customChildClickListener != null) {
                customChildClickListener!!.onCustomChildClick(it, helper.adapterPosition)
            }
        }
        // Passes the listener held at bind time; this is null if setVideoEndListener has not been
        // called yet.
        txVideoView.setOnVideoEndListener(videoEndListener)
    }

    /**
     * 播放取消收藏动画
     */
    private fun playCancelCollectAnimation(animationView: LottieAnimationView) {
        // The drawable goes onto the view right away, with no composition yet. Playback starts
        // only in the fromAsset listener, once the composition is loaded, and plays a single time
        // because looping is off.
        animationView.setImageDrawable(null)
        val lottieDrawable = LottieDrawable()
        LottieCompositionFactory.fromAsset(
            context,
            "home_cancel_collect.json"
        ).addListener { lottieComposition ->
            lottieDrawable.setImagesAssetsFolder("images/")
            lottieDrawable.setComposition(lottieComposition)
            lottieDrawable.loop(false)
            lottieDrawable.playAnimation()
        }
        animationView.setImageDrawable(lottieDrawable)
    }

    /**
     * 播放收藏动画
     */
    private fun playCollectAnimation(animationView: LottieAnimationView) {
        // Same flow as the cancel animation, but with the collect asset.
        animationView.setImageDrawable(null)
        val lottieDrawable = LottieDrawable()
        LottieCompositionFactory.fromAsset(
            context,
            "home_collect.json"
        ).addListener { lottieComposition ->
            lottieDrawable.setImagesAssetsFolder("images/")
            lottieDrawable.setComposition(lottieComposition)
            lottieDrawable.loop(false)
            lottieDrawable.playAnimation()
        }
        animationView.setImageDrawable(lottieDrawable)
    }

    /**
     * 显示取消收藏状态
     */
    private fun showCancelCollectIcon(animationView: LottieAnimationView) {
        // Sets the composition without calling playAnimation, so the icon rests on its first
        // frame.
        val lottieDrawable = LottieDrawable()
        LottieCompositionFactory.fromAsset(
            context,
            "home_cancel_collect.json"
        ).addListener { lottieComposition ->
            lottieDrawable.setImagesAssetsFolder("images/")
            lottieDrawable.setComposition(lottieComposition)
        }
        animationView.setImageDrawable(lottieDrawable)
    }

    /**
     * 显示收藏状态
     */
    private fun showCollectIcon(animationView: LottieAnimationView) {
        val lottieDrawable = LottieDrawable()
        LottieCompositionFactory.fromAsset(
            context,
            "home_collect.json"
        ).addListener { lottieComposition ->
            lottieDrawable.setImagesAssetsFolder("images/")
            lottieDrawable.setComposition(lottieComposition)
        }
        animationView.setImageDrawable(lottieDrawable)
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder.itemViewType == TYPE_VIDEO) {
            val videoView = holder.getView<TXVideoBaseView>(R.id.item_video_view)
            // A detached player keeps running only if the current row is a video and the player's
            // URL equals that row's recommendUrl. For example, after setPosition(5), a detached
            // row 4 whose player holds row 4's URL does not match row 5's URL and is stopped.
            if (data[position].itemType == TYPE_VIDEO
                && videoView.player != null && videoView.player.currentUrl() == data[position].video!!.recommendUrl
            ) {
                // 播放地址与当前位置的视频相同时不停止播放
            } else {
                videoView.stopPlay()
            }
        }
    }

    override fun onViewRecycled(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
        if (holder.itemViewType == TYPE_VIDEO) {
            // Cancels any pending cover load so a reused holder cannot receive the previous item's
            // image.
            Glide.with(context).clear(holder.getView<View>(R.id.iv_cover))
        }
    }

    /**
     * Should track the visible row before its neighbours detach, or the keep-playing check
     * compares against the wrong item.
     */
    fun setPosition(position: Int) {
        this.position = position
    }

    fun setCustomChildClickListener(listener: OnCustomChildClickListener) {
        this.customChildClickListener = listener
    }

    fun setVideoEndListener(listener: TXVideoBaseView.VideoEndListener) {
        videoEndListener = listener
    }

    /**
     * 自定义的子view点击事件监听器
     */
    interface OnCustomChildClickListener {
        fun onCustomChildClick(view: View, position: Int)
    }

    /**
     * Receives ad load results for one ad row and places the loaded view in that row's
     * express_container.
     */
    class DrawAdCallback(
        private val holder: BaseViewHolder
    ) : ExpressAdListener {
        override fun renderSuccess(expressAdView: FrameLayout?): Boolean {
            // Returns false every time and does nothing else.
            return false
        }

        override fun loadSuccess(expressAdView: FrameLayout?) {
            if (expressAdView != null) {
                DensityUtils.adjustLayout(expressAdView)
                holder.getView<FrameLayout>(R.id.express_container).apply {
                    // Clearing first leaves at most one ad view in the container when a holder is
                    // filled again.
                    removeAllViews()
                    addView(expressAdView)
                }
            }
            // Runs after every successful load, even when the delivered view is null, so the
            // manager starts fetching the next ad.
            HomeDrawExpressManager.getInstance().preload()
        }

        override fun loadFail() {
        }
    }

    companion object {
        /**
         * Each entity's itemType must equal one of these two values to get a registered layout.
         */
        const val TYPE_AD = 3
        const val TYPE_VIDEO = 1
    }
}
