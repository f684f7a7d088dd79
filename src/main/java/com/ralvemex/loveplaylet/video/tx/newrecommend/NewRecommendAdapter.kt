/*
 * Drives a vertical short-drama pager with two kinds of row: episode player rows and unlock rows
 * that carry an express ad. convert picks a binder by view type, and both binders read the shared
 * currentVideo for title, cover, like count and unlock terms, so setCurrentVideo must run before
 * rows are bound. Like, VIP and unlock taps all go to one childClickListener with the row's
 * adapter position, and every player gets the same end listener. Lottie drawables show the collect
 * state: on bind the asset is attached without playing, and on a like tap it plays once. Detaching
 * the row of the episode being watched pauses and releases its player.
 */
package com.ralvemex.loveplaylet.video.tx.newrecommend

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralvemex.loveplaylet.R
import com.ralvemex.loveplaylet.ad.express.ExpressAdListener
import com.ralvemex.loveplaylet.ad.express.ExpressManager
import com.ralvemex.loveplaylet.mvp.model.IndexList
import com.ralvemex.loveplaylet.mvp.model.VedioBean
import com.ralvemex.loveplaylet.mvp.model.VideoMultiItemEntity4
import com.ralvemex.loveplaylet.utils.DensityUtils
import com.ralvemex.loveplaylet.video.tx.TXVideoBaseView
import manager.UserManager

/**
 * Passing null to the base adapter starts it with no rows; both row kinds take their series-level
 * data from currentVideo rather than from the item.
 */
class NewRecommendAdapter : BaseMultiItemQuickAdapter<VideoMultiItemEntity4, BaseViewHolder>(null) {
    private var childClickListener: OnChildClickListener? = null
    private var videoEndListener: TXVideoBaseView.VideoEndListener? = null
    /**
     * Shared by every row; while null, title and cover load as null and neither the like block nor
     * the unlock texts and listener are set up.
     */
    private var currentVideo: VedioBean? = null

    init {
        // The item's itemType must equal one of these constants to get the matching layout.
        addItemType(VIDEO_ITEM, R.layout.player_item_short_video_play)
        addItemType(ADS_ITEM, R.layout.item_block_view)
    }

    fun setChildClickListener(listener: NewRecommendAdapter.OnChildClickListener) {
        childClickListener = listener
    }

    fun setVideoEndListener(listener: TXVideoBaseView.VideoEndListener) {
        videoEndListener = listener
    }

    fun setCurrentVideo(currentVideo: VedioBean) {
        this.currentVideo = currentVideo
    }

    override fun convert(holder: BaseViewHolder, item: VideoMultiItemEntity4) {
        // Any other view type binds nothing.
        when (holder.itemViewType) {
            VIDEO_ITEM -> bindVideoItem(holder, item.video)
            ADS_ITEM -> {
                // Only the item's type string matters here: "ad", "pay" or anything else selects
                // the unlock wording.
                bindAdItem(holder, item.type)
            }
            else -> {}
        }
    }

    private fun bindVideoItem(holder: BaseViewHolder, video: IndexList.VedioEpisodeBean?) {
        val videoPlayer: TXVideoBaseView = holder.getView(R.id.video_user_video)
        holder.setText(R.id.tv_name, currentVideo?.title)
        // The episode number comes from the row's own episode, e.g. vedioIndex 3 gives "第3集",
        // while the title is the series title.
        holder.setText(R.id.tv_index, "第${video?.vedioIndex}集")

        // The cover goes into the image view inside the player. The memory cache is skipped but
        // everything is cached on disk, so a rebind decodes the image again from disk.
        Glide.with(context).load(currentVideo?.coverImage).skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
            .into(videoPlayer.findViewById<ImageView>(R.id.iv_cover))

        currentVideo?.run {
            // Recommended series hide the whole like block and attach no click listener to it.
            if (isRecommendVedio) {
                holder.getView<LinearLayout>(R.id.ll_like).visibility = View.GONE
            } else {
                holder.getView<LinearLayout>(R.id.ll_like).visibility = View.VISIBLE
                holder.setText(R.id.txt_like_number, this.hot.toString() + "")

                // collect 0 shows the collect asset, anything else the cancel asset; both are
                // attached without playing.
                if (currentVideo?.collect == 0) {
                    playCollectLoop(holder.getView(R.id.img_like))
                } else {
                    playCancelCollectLoop(holder.getView(R.id.img_like))
                }
                // The listener is told before collect is read, so if it changes this object's
                // collect at once, the animation picked follows the new state. "this" is the
                // VedioBean captured at bind time.
                holder.getView<LinearLayout>(R.id.ll_like).setOnClickListener { v ->
                    if (childClickListener != null) {
                        childClickListener!!.onChildClick(v, holder.adapterPosition)
                    }
                    if (this.collect == 0) {
                        playCollectAnimation(holder.getView(R.id.img_like))
                    } else {
                        playCancelCollectAnimation(holder.getView(R.id.img_like))
                    }
                }
            }
        }
        // A null end listener is passed through as well.
        videoPlayer.setOnVideoEndListener(videoEndListener)
    }

    /**
     * A fresh drawable is set on the view at once, but the composition arrives asynchronously, so
     * the view stays blank until the asset loads.
     */
    private fun playCancelCollectAnimation(animationView: LottieAnimationView) {
        // 创建一个新的 LottieDrawable
        val lottieDrawable = LottieDrawable()

        // 加载动画并设置到 LottieDrawable
        LottieCompositionFactory.fromAsset(context, "home_cancel_collect.json")
            .addListener { composition ->
                onCancelCollectAnimationLoaded(composition, lottieDrawable)
            }

        // 将 LottieDrawable 设置为 AnimationView 的 drawable
        animationView.setImageDrawable(lottieDrawable)
    }

    /**
     * Plays the cancel animation a single time; the collect pair below does the same with its own
     * asset.
     */
    private fun onCancelCollectAnimationLoaded(
        composition: LottieComposition, lottieDrawable: LottieDrawable
    ) {
        // 设置动画中图片的资源文件夹
        lottieDrawable.setImagesAssetsFolder("images/")
        // 设置动画组合到 LottieDrawable
        lottieDrawable.composition = composition
        // 设置只播放一次
        lottieDrawable.loop(false)
        // 开始播放动画
        lottieDrawable.playAnimation()
    }

    private fun playCollectAnimation(animationView: LottieAnimationView) {
        // 创建一个新的 LottieDrawable
        val lottieDrawable = LottieDrawable()

        // 加载动画并设置到 LottieDrawable
        LottieCompositionFactory.fromAsset(context, "home_collect.json")
            .addListener { composition -> onCollectAnimationLoaded(composition, lottieDrawable) }

        // 将 LottieDrawable 设置为 AnimationView 的 drawable
        animationView.setImageDrawable(lottieDrawable)
    }

    private fun onCollectAnimationLoaded(
        composition: LottieComposition, lottieDrawable: LottieDrawable
    ) {
        // 设置动画中图片的资源文件夹
        lottieDrawable.setImagesAssetsFolder("images/")
        // 设置动画组合到 LottieDrawable
        lottieDrawable.composition = composition
        // 设置只播放一次
        lottieDrawable.loop(false)
        // 开始播放动画
        lottieDrawable.playAnimation()
    }

    /**
     * Unlike playCancelCollectAnimation, the loaded composition is only attached and never played.
     */
    private fun playCancelCollectLoop(animationView: LottieAnimationView) {
        // 创建一个新的 LottieDrawable
        val lottieDrawable = LottieDrawable()

        // 加载动画并设置到 LottieDrawable
        LottieCompositionFactory.fromAsset(context, "home_cancel_collect.json")
            .addListener { composition ->
                onCancelCollectLoopLoaded(composition, lottieDrawable)
            }

        // 将 LottieDrawable 设置为 AnimationView 的 drawable
        animationView.setImageDrawable(lottieDrawable)
    }

    /**
     * Without playAnimation the drawable stays on one frame.
     */
    private fun onCancelCollectLoopLoaded(
        composition: LottieComposition, lottieDrawable: LottieDrawable
    ) {
        // 设置动画中图片的资源文件夹
        lottieDrawable.setImagesAssetsFolder("images/")
        // 设置动画组合到 LottieDrawable
        lottieDrawable.composition = composition
    }

    private fun playCollectLoop(animationView: LottieAnimationView) {
        // 创建一个新的 LottieDrawable
        val lottieDrawable = LottieDrawable()

        // 加载动画并设置到 LottieDrawable
        LottieCompositionFactory.fromAsset(context, "home_collect.json")
            .addListener { composition -> onCollectLoopLoaded(composition, lottieDrawable) }

        // 将 LottieDrawable 设置为 AnimationView 的 drawable
        animationView.setImageDrawable(lottieDrawable)
    }

    private fun onCollectLoopLoaded(composition: LottieComposition, lottieDrawable: LottieDrawable) {
        // 设置动画中图片的资源文件夹
        lottieDrawable.setImagesAssetsFolder("images/")
        // 设置动画组合到 LottieDrawable
        lottieDrawable.composition = composition
    }


    /**
     * Reads the unlock terms from currentVideo and fills the row's express container with an ad
     * view.
     */
    private fun bindAdItem(holder: BaseViewHolder, type: String?) {
        Glide.with(context).load(currentVideo?.coverImage).into(holder.getView<ImageView>(R.id.iv_bg))
        val vip: View = holder.getView(R.id.vip)
        vip.setOnClickListener { v ->
            notifyVipClick(holder, v)
        }
        // This login-based visibility stays in place only when currentVideo is null or the type is
        // neither "ad" nor "pay"; those two branches override it.
        if (UserManager.getInstance().isLogin) {
            vip.visibility = View.VISIBLE
        } else {
            vip.visibility = View.GONE
        }
        val ad: View = holder.getView(R.id.txt_unlock)
        currentVideo?.run {
            // One episode per ad, numbered by row position, e.g. adapter position 4 gives "第5集".
            if (type == "ad") {
                vip.visibility = View.GONE
                ad.visibility = View.VISIBLE
                holder.getView<TextView>(R.id.unlock_des).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.tv_title).text =
                    "解锁%s·第%d集".format(this.title, holder.adapterPosition + 1)
                holder.getView<TextView>(R.id.unlock_des).text = "看激励视频解锁1集剧情\n请按照顺序解锁"
            } else if (type == "pay") {
                ad.visibility = View.GONE
                vip.visibility = View.VISIBLE
                holder.getView<TextView>(R.id.unlock_des).visibility = View.GONE
                vip.setBackgroundResource(R.mipmap.bg_detail_bottom_vip)
                holder.getView<TextView>(R.id.tv_title).text = "解锁%s·全集".format(this.title)
            } else {
                ad.visibility = View.VISIBLE
                holder.getView<TextView>(R.id.unlock_des).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.tv_title).text = "解锁%s·第%d-%d集".format(
                    this.title, this.unlockIndex + 1, this.unlockIndex + this.adGiveVedioNum
                )
                holder.getView<TextView>(R.id.unlock_des)
                    .text = "看激励视频解锁%d集剧情\n请按照顺序解锁".format(this.adGiveVedioNum)
            }
            // The unlock button's text and click handler are only set when currentVideo is
            // present.
            holder.getView<TextView>(R.id.txt_unlock).text = "查看激励视频"
            holder.getView<View>(R.id.txt_unlock).setOnClickListener {
                notifyUnlockClick(holder, it)
            }
        }
        // A new ad is requested on every bind. On load or render the view is detached from any old
        // parent and replaces the container's contents; on failure the container keeps whatever it
        // already held.
        ExpressManager.getInstance().requestShow(object : ExpressAdListener {
            override fun loadSuccess(view: FrameLayout?) {
                if (view != null) {
                    DensityUtils.removeFromParent(view)
                    val container = holder.getView<FrameLayout>(R.id.express_container)
                    container.removeAllViews()
                    container.addView(view)
                }
                // Called after each successful load or render, including when the view is null.
                ExpressManager.getInstance().release()
            }

            override fun renderSuccess(view: FrameLayout?): Boolean {
                if (view != null) {
                    DensityUtils.removeFromParent(view)
                    val container = holder.getView<FrameLayout>(R.id.express_container)
                    container.removeAllViews()
                    container.addView(view)
                }
                ExpressManager.getInstance().release()
                return false
            }

            override fun loadFail() {
            }
        })
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder.itemViewType == VIDEO_ITEM) {
            // Release only the player of the episode being watched, matched by seeIndex against
            // the detached row's vedioIndex; other rows that scroll away keep their player. A stale
            // layoutPosition outside data, or a row without a video, matches nothing.
            if (currentVideo != null && currentVideo!!.seeIndex == data.getOrNull(holder.layoutPosition)?.video?.vedioIndex) {

                val player: TXVideoBaseView = holder.getView(R.id.video_user_video)
                // Paused first, then released, so the player stops before its resources are freed.
                player.pause()
                player.release()
            }
        }
    }

    override fun onViewRecycled(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
        if (holder.itemViewType == VIDEO_ITEM) {
            // Cancels a pending cover load so it cannot land in the image view after the holder is
            // reused for another row.
            Glide.with(context).clear(holder.getView<View>(R.id.iv_cover))
        }
    }

    /**
     * One callback for like, VIP and unlock taps; the clicked view tells the caller which action
     * it was.
     */
    interface OnChildClickListener {
        fun onChildClick(view: View, position: Int)
    }

    private fun notifyVipClick(holder: BaseViewHolder, view: View) {
        // 通过接口回调点击事件
        if (childClickListener != null) {
            // adapterPosition can be RecyclerView.NO_POSITION (-1) while a layout is pending, and
            // the receiver gets it unchanged.
            childClickListener!!.onChildClick(view, holder.adapterPosition)
        }
    }

    private fun notifyUnlockClick(holder: BaseViewHolder, view: View) {
        // 通过接口回调点击事件
        if (childClickListener != null) {
            // Same forwarding as notifyVipClick, kept as a separate path for the unlock button.
            childClickListener!!.onChildClick(view, holder.adapterPosition)
        }
    }

    companion object {
        /**
         * Row view types registered in init and compared in convert, onViewDetachedFromWindow and
         * onViewRecycled.
         */
        const val VIDEO_ITEM = 1
        const val ADS_ITEM = 2
    }
}
