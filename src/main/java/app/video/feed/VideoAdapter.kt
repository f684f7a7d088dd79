package app.video.feed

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
import com.ralvemex.loveplaylet.ad.draw.DrawExpressManager
import com.ralvemex.loveplaylet.ad.express.ExpressAdListener
import com.ralvemex.loveplaylet.ad.express.ExpressManager
import com.ralvemex.loveplaylet.mvp.model.IndexList
import com.ralvemex.loveplaylet.mvp.model.VedioBean
import com.ralvemex.loveplaylet.mvp.model.VideoMultiItemEntity
import com.ralvemex.loveplaylet.utils.DensityUtils
import com.ralvemex.loveplaylet.video.tx.TXVideoBaseView
import manager.UserManager

/**
 * Binds one adapter position per item type. Episode rows, unlock rows and ad rows all read the
 * single show-level bean in video, so setVideo should be called before rows are bound. Changing
 * the bean later does not redraw rows that are already bound.
 */
class VideoAdapter : BaseMultiItemQuickAdapter<VideoMultiItemEntity, BaseViewHolder> {

    /**
     * Show-level data shared by every row: title, cover, unlock counters, collect state and the
     * episode being watched. It stays null until setVideo is called, and binding then skips every
     * block guarded by video?.let.
     */
    private var video: VedioBean? = null
    /**
     * Handed to each episode player at bind time, so setting it later only reaches rows bound
     * afterwards.
     */
    private var videoEndListener: TXVideoBaseView.VideoEndListener? = null
    /**
     * Receives clicks from the vip area, the unlock button and the like area, together with the
     * adapter position. While it is null those clicks are ignored.
     */
    private var childClickListener: OnChildClickListener? = null

    /**
     * Maps each item type to its layout. convert sends every type other than 1 and 2 to the ad
     * path, so type 3 is served by that branch.
     */
    constructor() : super() {
        addItemType(1, R.layout.player_item_short_video_play)
        addItemType(2, R.layout.item_block_view)
        //广告
        addItemType(3, R.layout.item_draw_ad)
    }

    /**
     * Attaches the ad layout from either the load or the render callback into express_container of
     * the holder it was created with. The next ad is then preloaded, even when the layout is null.
     * renderSuccess returns false after attaching.
     */
    class ExpressAdCallback constructor(private val holder: BaseViewHolder) : ExpressAdListener {

        override fun loadFail() {

        }

        override fun loadSuccess(layout: FrameLayout?) {
            if(null!=layout){
                //绑定信息流
                DensityUtils.removeFromParent(layout)
                // Clearing the container keeps a reused holder from stacking a new ad on top of an
                // old one.
                holder.getView<FrameLayout>(R.id.express_container).removeAllViews()
                holder.getView<FrameLayout>(R.id.express_container).addView(layout)
            }
            ExpressManager.getInstance().preload();
        }
        override fun renderSuccess(layout: FrameLayout?): Boolean {
            if(null!=layout){
                //绑定信息流
                DensityUtils.removeFromParent(layout)
                holder.getView<FrameLayout>(R.id.express_container).removeAllViews()
                holder.getView<FrameLayout>(R.id.express_container).addView(layout)
            }
            ExpressManager.getInstance().preload();
            return false;
        }

    }

    /**
     * Only loadSuccess attaches and preloads here. renderSuccess does neither and returns false,
     * and a failed load leaves the container as it was.
     */
    class DrawAdCallback constructor(private val holder: BaseViewHolder) : ExpressAdListener {

        override fun loadFail() {

        }

        override fun loadSuccess(layout: FrameLayout?) {
            if(null!=layout){
                //绑定信息流
                DensityUtils.removeFromParent(layout)
                holder.getView<FrameLayout>(R.id.express_container).removeAllViews()
                holder.getView<FrameLayout>(R.id.express_container).addView(layout)
            }
            DrawExpressManager.getInstance().preload()
        }
        override fun renderSuccess(layout: FrameLayout?): Boolean {
            return false;
        }
    }


    interface OnChildClickListener {
        fun onChildClick(view: View, position: Int)
    }

    /**
     * Dispatch follows the holder's view type, not a field of the item. Type 1 is an episode, type
     * 2 is the unlock panel, and anything else is an ad.
     */
    override fun convert(holder: BaseViewHolder, item: VideoMultiItemEntity) {
        when (holder.itemViewType) {
            1 -> {
                // The episode bean may be null, and bindVideoItem reads it only through safe
                // calls.
                bindVideoItem(holder, item.video)
            }
            2 -> {
                bindBlockView(holder)
            }
            else -> {
                //广告
                bindDrawAd(holder)
            }
        }
    }

    //绑定广告布局
    private fun bindDrawAd(holder: BaseViewHolder) {
        // Each bind sends a fresh request. The callback keeps this holder, so the ad lands in
        // whatever row the holder shows when the callback fires.
        DrawExpressManager.getInstance().requestShow(DrawAdCallback(holder))
    }

    //绑定解锁布局
    private fun bindBlockView(holder: BaseViewHolder) {
        // The background comes from the show-level cover, so every unlock row shows the same
        // image.
        Glide.with(context).load(video?.coverImage).into(holder.getView<ImageView>(R.id.iv_bg))
        val vip = holder.getView<View>(R.id.vip)
        //会员
        if (UserManager.getInstance().isLogin) {
            vip.visibility = View.VISIBLE
            vip.setOnClickListener {
                if (null != childClickListener) {
                    childClickListener!!.onChildClick(it, holder.adapterPosition)
                }
            }
        } else {
            vip.visibility = View.GONE
        }
        val unlock_line = holder.getView<View>(R.id.txt_unlock)
        // When video is null, only the cover load and the ad request run. The texts and click
        // handlers then keep whatever this holder showed before.
        video?.let {
            if (it.isRecommendVedio) {
                //推荐视频
                if (holder.adapterPosition < it.unlockIndex) {
                    vip.visibility = View.GONE
                    unlock_line.visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.unlock_des).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_title).text = String.format(
                            "解锁%s·第%d集",
                            it.title,
                            holder.adapterPosition + 1
                    )
                    holder.getView<TextView>(R.id.unlock_des).text = String.format(
                            "看激励视频解锁1集剧情\n请按照顺序解锁"
                    )
                } else {
                    unlock_line.visibility = View.GONE
                    vip.visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.unlock_des).visibility = View.GONE
                    vip.setBackgroundResource(R.mipmap.bg_detail_bottom_vip)
                    holder.getView<TextView>(R.id.tv_title).text = String.format(
                            "解锁%s·全集",
                            it.title
                    )
                }
            } else {
                // The title gives the range unlockIndex+1 to unlockIndex+adGiveVedioNum. For
                // example, unlockIndex 10 and adGiveVedioNum 3 give episodes 11-13. Vip visibility
                // stays as the login check set it.
                unlock_line.visibility = View.VISIBLE
                holder.getView<TextView>(R.id.tv_title).text = String.format(
                        "解锁%s·第%d-%d集",
                        it.title,
                        it.unlockIndex + 1,
                        it.unlockIndex + it.adGiveVedioNum
                )
                holder.getView<TextView>(R.id.unlock_des).text = String.format(
                        "看激励视频解锁%d集剧情\n请按照顺序解锁",
                        it.adGiveVedioNum
                )
            }

            // txt_unlock is the same view as unlock_line above.
            holder.getView<TextView>(R.id.txt_unlock).text = String.format(
                    "查看激励视频"
            )
            // The position is read at click time, so it reflects later inserts or removals. It is
            // -1 if the row is no longer in the adapter.
            holder.getView<View>(R.id.txt_unlock).setOnClickListener {
                if (null != childClickListener) {
                    childClickListener!!.onChildClick(it, holder.adapterPosition)
                }
            }
        }
        //绑定信息流
        ExpressManager.getInstance().requestShow(ExpressAdCallback(holder))
    }

    private fun bindVideoItem(holder: BaseViewHolder, item: IndexList.VedioEpisodeBean?) {
        // The name and cover come from the show bean and the episode number from the row item. A
        // null item makes the index text read null between the two fixed parts.
        holder.setText(R.id.tv_name, video?.title)
            holder.setText(R.id.tv_index, "第" + item?.vedioIndex + "集")
            // Memory caching is skipped but all variants are kept on disk, so each bind reloads
            // the cover from disk. The target is the cover image inside the player view.
            Glide.with(context)
                .load(video?.coverImage)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(
                        holder.getView<TXVideoBaseView>(R.id.video_user_video).findViewById<ImageView>(R.id.iv_cover)
                )

            video?.let {
                if (it.isRecommendVedio) {
                    //推荐视频
                    holder.getView<LinearLayout>(R.id.ll_like).visibility = View.GONE
                } else {
                    holder.getView<LinearLayout>(R.id.ll_like).visibility = View.VISIBLE
                    //设置播放信息的view
                    holder.setText(R.id.txt_like_number, "" + it.hot)
                    // collect 0 shows the collect animation and any other value shows the cancel
                    // animation. Both are set without playing, so only the starting frame is
                    // visible.
                    if (null != video && video!!.collect == 0) {
                        showCollectIcon(holder.getView<LottieAnimationView>(R.id.img_like))
                    } else {
                        showCancelCollectIcon(holder.getView<LottieAnimationView>(R.id.img_like))
                    }
                    // The listener runs first, then it.collect is read. Because it is the shared
                    // bean, a listener that changes collect before returning decides which
                    // animation plays.
                    holder.getView<LinearLayout>(R.id.ll_like).setOnClickListener { v ->
                        if (null != childClickListener) {
                            childClickListener!!.onChildClick(v, holder.adapterPosition)
                        }
                        if (it.collect == 0) {
                            playCollectAnim(
                                    holder.getView<LottieAnimationView>(R.id.img_like)
                            )
                        } else {
                            playCancelCollectAnim(
                                    holder.getView<LottieAnimationView>(R.id.img_like)
                            )
                        }
                    }
                }
            }
            //设置播放结束监听
            holder.getView<TXVideoBaseView>(R.id.video_user_video).setOnVideoEndListener(videoEndListener)
    }

    /**
     * A new empty drawable is shown at once. The composition loads asynchronously and fills the
     * drawable in the callback, where it plays.
     */
    private fun playCancelCollectAnim(cancelCollect: LottieAnimationView) {
        val drawable = LottieDrawable()
        LottieCompositionFactory.fromAsset(context, "home_cancel_collect.json")
                .addListener { composition -> onCancelCollectLoaded(drawable, composition) }
        cancelCollect.setImageDrawable(drawable)
    }

    /**
     * Image assets referenced by the composition are read from the images/ asset folder. The
     * animation plays once without looping.
     */
    private fun onCancelCollectLoaded(lottieDrawable: LottieDrawable, composition: LottieComposition?) {
        lottieDrawable.setImagesAssetsFolder("images/")
        lottieDrawable.setComposition(composition)
        lottieDrawable.loop(false)
        lottieDrawable.playAnimation()
    }

    private fun playCollectAnim(collect: LottieAnimationView) {
        val drawable = LottieDrawable()
        LottieCompositionFactory.fromAsset(context, "home_collect.json")
                .addListener { composition -> onCollectLoaded(drawable, composition) }
        collect.setImageDrawable(drawable)
    }

    private fun onCollectLoaded(lottieDrawable: LottieDrawable, composition: LottieComposition?) {
        lottieDrawable.setImagesAssetsFolder("images/")
        lottieDrawable.setComposition(composition)
        lottieDrawable.loop(false)
        lottieDrawable.playAnimation()
    }

    /**
     * Same loading path as the play variants, but the callback only sets the composition, leaving
     * a still icon.
     */
    private fun showCancelCollectIcon(cancelCollect: LottieAnimationView) {
        val drawable = LottieDrawable()
        LottieCompositionFactory.fromAsset(context, "home_cancel_collect.json")
                .addListener { composition -> onCancelCollectIconLoaded(drawable, composition) }
        cancelCollect.setImageDrawable(drawable)
    }

    private fun onCancelCollectIconLoaded(lottieDrawable: LottieDrawable, composition: LottieComposition?) {
        lottieDrawable.setImagesAssetsFolder("images/")
        lottieDrawable.setComposition(composition)
    }

    private fun showCollectIcon(collect: LottieAnimationView) {
        val drawable = LottieDrawable()
        LottieCompositionFactory.fromAsset(context, "home_collect.json")
                .addListener { composition -> onCollectIconLoaded(drawable, composition) }
        collect.setImageDrawable(drawable)
    }

    private fun onCollectIconLoaded(lottieDrawable: LottieDrawable, composition: LottieComposition?) {
        lottieDrawable.setImagesAssetsFolder("images/")
        lottieDrawable.setComposition(composition)
    }

    /**
     * Only episode rows are checked. The player is paused and stopped only when the detached row's
     * episode index equals seeIndex, so other rows leaving the screen are untouched. A row whose
     * episode bean is null throws here.
     */
    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder.itemViewType == 1) {
            //详情暂停播放
            video?.let {
                if (it.seeIndex == data.get(holder.layoutPosition).video!!.vedioIndex) {
                    //当前观看的集离开屏幕时暂停并停止
                    holder.getView<TXVideoBaseView>(R.id.video_user_video).pause()
                    holder.getView<TXVideoBaseView>(R.id.video_user_video).stop()
                }
            }
        }
    }

    override fun onViewRecycled(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
        if (holder.itemViewType == 1) {
            // Cancels any pending cover load, so a late image cannot land in the recycled holder.
            Glide.with(context).clear(holder.getView<View>(R.id.iv_cover))
        }

    }

    /**
     * Replaces any earlier listener. Rows already bound pick up the new one, because their
     * handlers read the field at click time.
     */
    fun setOnChildClickListener(onCustomChildClickListener: OnChildClickListener) {
        childClickListener = onCustomChildClickListener
    }

    /**
     * Only rows bound after this call receive the new listener.
     */
    fun setOnVideoEndListener(onVideoEndListener: TXVideoBaseView.VideoEndListener) {
        videoEndListener = onVideoEndListener
    }

    /**
     * Rows already on screen keep their old content until they are bound again.
     */
    fun setVideo(vedioBean: VedioBean) {
        video = vedioBean
    }
}
