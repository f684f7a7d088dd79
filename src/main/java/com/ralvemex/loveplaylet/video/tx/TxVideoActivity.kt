/*
 * Shows one series as a vertically paged player of episode items, ending with an unlock item while
 * some episodes are still locked. parseArguments reads the series from JSON, initView asks
 * VideoPresenter for the episode index, and the presenter's callbacks (onIndexLoaded,
 * onMoreEpisodesLoaded, onLuckyInfo, the collect results) fill the player and update vedio,
 * episodes and the lucky flags. Player positions and episode numbers can differ, so
 * positionToIndex and indexToPosition translate between them for page changes, history saving and
 * episode picking. onResume reloads the index once when the user has just become VIP, and the
 * unlock item plays a rewarded ad whose reward is reported with the series id.
 */
package com.ralvemex.loveplaylet.video.tx

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import click.ClickFilter

import com.ralvemex.loveplaylet.R
import com.ralvemex.loveplaylet.ad.AdCallback
import com.ralvemex.loveplaylet.ad.AdLoader
import com.ralvemex.loveplaylet.ad.AdManager
import com.ralvemex.loveplaylet.ad.draw.DrawExpressManager
import com.ralvemex.loveplaylet.ad.express.ExpressManager
import com.ralvemex.loveplaylet.mvp.model.IndexList
import com.ralvemex.loveplaylet.mvp.model.NineShowBean
import com.ralvemex.loveplaylet.mvp.model.VedioBean
import com.ralvemex.loveplaylet.mvp.model.VideoMultiItemEntity
import com.ralvemex.loveplaylet.ui.activitys.NineActivity
import com.ralvemex.loveplaylet.ui.activitys.VipActivity
import com.ralvemex.loveplaylet.ui.activitys.base.BaseActivity
import com.ralvemex.loveplaylet.ui.widgets.DialogListener
import com.ralvemex.loveplaylet.ui.widgets.VideoEpisodeDialog
import com.ralvemex.loveplaylet.ui.widgets.VipCountDialog
import com.ralvemex.loveplaylet.utils.SpStore
import com.ralvemex.loveplaylet.utils.SpanUtils
import com.google.gson.Gson

import contract.VideoView
import app.ui.vip.EpisodeAdapter
import app.video.feed.VideoAdapter
import image.ImageLoader
import manager.PlayHistoryManager
import manager.UserManager
import presenter.VideoPresenter

class TxVideoActivity : BaseActivity(), View.OnClickListener, VideoView,
    EpisodeAdapter.OnEpisodeSelectedListener, VideoAdapter.OnChildClickListener {

    /**
     * Kept so that showEpisodeDialog can refuse to open a second dialog while one is showing, and
     * so that onEpisodeSelected can dismiss it.
     */
    private var episodeDialog: VideoEpisodeDialog? = null

    /**
     * Parsed from the arguments, then replaced by the server's vedioMsg in onIndexLoaded. Most
     * handlers use !!, so they assume this is set by the time they run.
     */
    private var vedio: VedioBean? = null
    private var indexList: IndexList? = null
    /**
     * Taken from index.tip and passed to VipCountDialog; it stays null until the index has loaded.
     */
    private var tips: ArrayList<String>? = null
    /**
     * Copied at parse time and attached to vedio again before each history save, because
     * onIndexLoaded replaces vedio with the server's copy.
     */
    private var orderTags: ArrayList<String>? = null
    /**
     * Zero-based start position passed to setVideoData. onIndexLoaded recomputes it from seeIndex
     * or recommendIndex before it is used.
     */
    private var currentIndex = 1

    /**
     * True when the activity is opened with VEDIO_NEXT. It makes parseArguments advance
     * recommendIndex and makes onIndexLoaded start from that index. The VIP reload clears it so
     * that the reload starts from seeIndex.
     */
    private var isNextVideo = false

    /**
     * Evaluated when the activity instance is created; set again once onResume has reloaded for a new VIP.
     */
    private var initialVipState = UserManager.getInstance().isVip()

    /**
     * Episode beans behind every player item. A full load clears and refills it, a load of more
     * episodes appends to it, and buildVideoItems reads it.
     */
    private val episodes = ArrayList<IndexList.VedioEpisodeBean>()
    private val videoPresenter by lazy { VideoPresenter() }

    /**
     * Latest server value of the lucky flag. It is false until onLuckyInfo arrives, so until then
     * only the cached LUCKY_FLAG can make the lucky entry visible.
     */
    private var luckyShown: Boolean = false

    /**
     * If VEDIO_BEAN is absent, Gson returns null for the null string, so vedio stays null and
     * initView requests nothing.
     */
    override fun parseArguments(bundle: Bundle?) {
        val videoJson = bundle?.getString("VEDIO_BEAN")
        isNextVideo = bundle?.getBoolean("VEDIO_NEXT", false) ?: false
        vedio = Gson().fromJson(videoJson, VedioBean::class.java)
        orderTags = vedio?.orderTags

        // A next-video launch moves one past the recommended episode, so recommendIndex 3 becomes
        // 4 before onIndexLoaded reads it.
        if (isNextVideo) {
            vedio?.let { it.recommendIndex = it.recommendIndex + 1 }
        }

        super.parseArguments(bundle)
    }

    /**
     * Ad preloading is skipped for VIP users, because only non-VIP pages show ads.
     */
    private fun initViews() {
        if (!UserManager.getInstance().isVip()) {
            ExpressManager.getInstance().preload()
            DrawExpressManager.getInstance().preload()
        }

        // completeStatus 0 shows the finished label; any other value shows the updating label.
        findViewById<TextView>(R.id.episode_tv).text = String.format("共%d集  %s", vedio?.vedioTotal, if (vedio?.completeStatus == 0) "已完结" else "更新中")

        findViewById<SuperShortVideoView>(R.id.super_short_video_view)
            .setOnCustomChildClickListener(this)

        // 监听翻页，控制底部栏和幸运入口的显示和隐藏
        findViewById<SuperShortVideoView>(R.id.super_short_video_view)
            .setOnPageChangeListener { position ->
                // 非剧集位置时隐藏底部栏并暂停播放
                if (findViewById<SuperShortVideoView>(R.id.super_short_video_view).isAdPosition(position) || findViewById<SuperShortVideoView>(R.id.super_short_video_view)
                        .isUnlockPosition(position)
                ) {
                    // Ad and unlock pages hide the episode bar and the lucky entry and pause
                    // playback, because there is no episode to act on.
                    findViewById<FrameLayout>(R.id.fm_bottom).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_lucky).visibility =
                        View.GONE
                    findViewById<SuperShortVideoView>(R.id.super_short_video_view)
                        .pause()
                } else {
                    findViewById<FrameLayout>(R.id.fm_bottom).visibility = View.VISIBLE
                    // 控制幸运抽奖图标的显示：只有 nine.show 为 true 或存有 LUCKY_FLAG 为 true 时才显示
                    val realIndex = positionToIndex(position)
                    // Both calls receive the episode number rather than the list position, so the
                    // VIP range check and lucky update work even when non-episode items sit
                    // between episodes.
                    showVipCountDialog(realIndex)
                    updateLuckyView(realIndex)

                    // 记录播放历史
                    val dataList = findViewById<SuperShortVideoView>(R.id.super_short_video_view).getData()
                    // History is saved only for episode items (itemType 1) whose position is
                    // inside the list, and seeIndex records that item's vedioIndex.
                    if (dataList.size > position && dataList.get(position).itemType == 1) {
                        vedio!!.seeIndex = dataList.get(position).getVideo()!!.vedioIndex
                        vedio!!.orderTags = orderTags
                        PlayHistoryManager.save(vedio!!)
                    }
                }
            }

        findViewById<FrameLayout>(R.id.fm_bottom).setOnClickListener(this)
        findViewById<ImageView>(R.id.close_iv).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_lucky).setOnClickListener(this)
    }

    /**
     * 根据 nine.show 标记更新底部「幸运抽奖」入口的显隐与图标。
     */
    private fun updateLuckyView(realCurrentIndex: Int) {
        // 仅在两种情况下显示：
        // 1) 接口返回 nine.show = true
        // 2) 本地缓存存有 LUCKY_FLAG  = true
        val cachedFlag = SpStore.store().getBoolean("LUCKY_FLAG", false)
        // The entry stays hidden only when both the server flag and the cached flag are false;
        // either one being true makes it visible.
        if (!luckyShown  && !cachedFlag) {
            findViewById<LinearLayout>(R.id.ll_lucky).visibility = View.GONE
            return
        }
        findViewById<LinearLayout>(R.id.ll_lucky).visibility = View.VISIBLE
        // getContext can be null, and in that case the icon load is skipped while the entry stays
        // visible.
        val context = getContext()
        if (context != null) {
            ImageLoader.load(context, R.drawable.ic_nine, findViewById<ImageView>(R.id.iv_lucky_gif))
        }
    }

    /**
     * 显示集数选择弹窗
     */
    private fun showEpisodeDialog() {
        // Guards against stacking dialogs from repeated taps on the bottom bar.
        if (episodeDialog?.isShowing == true) {
            return
        }

        // A new dialog is built on each open. Its click listener dismisses the dialog after the
        // base handling runs.
        episodeDialog = VideoEpisodeDialog(this, vedio, object : DialogListener() {
            override fun onClick(dialog: Dialog?, view: View?) {
                super.onClick(dialog, view)
                dialog?.dismiss()
            }
        })
        // The player supplies the episode currently playing, so the dialog can mark that episode
        // as current.
        episodeDialog?.setCurrentIndex(findViewById<SuperShortVideoView>(R.id.super_short_video_view).getRealSeeIndex())
        episodeDialog?.setOnEpisodeClickListener(this)
        episodeDialog?.show()
    }

    /**
     * 在第 2 集至 tipMaxIndex 集之间且已解锁时显示VIP倒计时弹窗
     */
    private fun showVipCountDialog(realCurrentIndex: Int) {
        // Skipped while the activity is finishing, because a dialog shown then would be attached
        // to a window that is closing.
        if (isFinishing) {
            return
        }

        // With tipMaxIndex 5 and unlockIndex 3, the dialog shows on episodes 2 and 3 only. Episode
        // 1 is excluded, episode 4 is past the unlocked count, and tipMaxIndex 0 disables the
        // dialog entirely. It is shown again each time such a page is entered.
        if (vedio!!.tipMaxIndex != 0 && realCurrentIndex != 1 && vedio!!.tipMaxIndex >= realCurrentIndex && realCurrentIndex <= vedio!!.unlockIndex) {
            val dialog = VipCountDialog(this, vedio!!, tips)
            dialog.setOnDialogDismiss(object : VipCountDialog.OnDialogDismiss {
                override fun onDialogDismiss() {
                }
            })
            dialog.show()
        }
    }

    /**
     * 构建多布局集合：剧集之后，未全部解锁时追加一条解锁位（ViewType=2）
     */
    private fun buildVideoItems(): List<VideoMultiItemEntity> {
        // Returns an empty list when no episodes are loaded, so no unlock item appears without
        // episodes.
        val list = mutableListOf<VideoMultiItemEntity>()
        if (episodes.size > 0) {
            for (bean in episodes) {
                list.add(
                    VideoMultiItemEntity(
                        1,
                        bean,
                        VideoModel(bean.vedioUrl)
                    )
                )
            }
        } else {
            return list
        }
        // The unlock item borrows episodes[0] only as its data. With 10 total episodes and 5
        // unlocked, 5 episode items are followed by one type-2 item; once unlockIndex reaches
        // vedioTotal, the unlock item is no longer added.
        if(vedio!!.unlockIndex < vedio!!.vedioTotal){
            list.add(
                VideoMultiItemEntity(
                    2,
                    episodes[0],
                    VideoModel(episodes[0].vedioUrl)
                )
            )
        }
        return list
    }

    /**
     * Episode items map to their vedioIndex. Any other item, or an empty list, returns the
     * position itself.
     */
    private fun positionToIndex(position: Int): Int {
        // 需要从 mData 中获取真实索引，position 对应 mData 的索引
        val dataList = findViewById<SuperShortVideoView>(R.id.super_short_video_view).getData()
        if (dataList != null && dataList.size > 0 && dataList.get(position).itemType == 1) {
            return dataList.get(position).getVideo()!!.vedioIndex
        } else {
            return position
        }
    }

    /**
     * Linear scan for the first episode item with this vedioIndex. For the items [episode 1,
     * episode 2, non-episode, episode 3], index 3 gives position 3 and index 1 gives position 0.
     * An index that is not found is returned unchanged.
     */
    private fun indexToPosition(index: Int): Int {
        // 遍历 mData 找到对应 index 的 position
        val dataList = findViewById<SuperShortVideoView>(R.id.super_short_video_view).getData()
        if (dataList != null && dataList.size > 0) {
            var i = 0
            val size = dataList.size
            while (i < size) {
                if (dataList.get(i).itemType == 1 && dataList.get(i).getVideo()!!
                        .vedioIndex == index
                ) {
                    return i
                }
                i++
            }
        }
        return index
    }

    private fun presenter() = videoPresenter

    override fun initView() {
        // Attached before any load, so that the presenter's callbacks reach this view.
        presenter().attachView(this)
        if (vedio != null)
            presenter().loadVideoIndex(vedio!!.vedioId.toString() + "")
        initViews()
    }

    /**
     * currentIndex is computed before vedio is replaced, so it uses the indexes of the bean held
     * at that moment. For a next-video launch with recommendIndex 4 and unlockIndex 3, it computes
     * 3 and caps it to 2. Otherwise seeIndex 5 gives 4. A result above vedioTotal, or at or below
     * 0, resets to 0.
     */
    override fun onIndexLoaded(index: IndexList) {
        if (isNextVideo) {
            currentIndex = vedio!!.recommendIndex - 1
            if (currentIndex >= vedio!!.unlockIndex - 1) {
                currentIndex = vedio!!.unlockIndex - 1
            }
        } else {
            currentIndex = vedio!!.seeIndex - 1
        }

        if (currentIndex > vedio!!.vedioTotal || currentIndex <= 0) {
            currentIndex = 0
        }

        tips = index.tip
        vedio = index.vedioMsg
        indexList = index

        // Clearing first keeps the VIP reload in onResume from duplicating episodes.
        episodes.clear()
        episodes.addAll(index.list)

        findViewById<SuperShortVideoView>(R.id.super_short_video_view).setVideoData(
            vedio, buildVideoItems(), currentIndex
        )
    }

    /**
     * unlockIndex becomes the number of loaded episodes. When that reaches vedioTotal, the rebuilt
     * list drops its unlock item.
     */
    override fun onMoreEpisodesLoaded(index: IndexList) {
        episodes.addAll(index.list)
        vedio!!.unlockIndex = episodes.size
        findViewById<SuperShortVideoView>(R.id.super_short_video_view).updateData(buildVideoItems())
    }

    override fun onCollected() {
        // Updating the local flag lets the next like tap choose cancelCollect instead of collect;
        // onCollectCancelled flips it back.
        vedio!!.collect = 1
    }

    override fun onCollectCancelled() {
        vedio!!.collect = 0
    }

    /**
     * The flag is cached for later launches, but visibility only changes on the next page change,
     * when updateLuckyView runs. When complete reaches need, the status reads 可领取; otherwise it
     * reads complete/need, for example 3/5.
     */
    override fun onLuckyInfo(data: NineShowBean) {
        SpStore.store().putBoolean("LUCKY_FLAG", data.isShow)
        luckyShown = data.isShow
        if(!luckyShown)return

        val complete = data.complete
        val need = data.need

        if (complete >= need) {
            (findViewById<TextView>(R.id.tv_lucky_status)).text =
                SpanUtils().append("可领取").setForegroundColor(resources.getColor(R.color.apk_uninstalled))
                    .create()
        } else {
            findViewById<TextView>(R.id.tv_lucky_status).text = SpanUtils().append(complete.toString())
                .setForegroundColor(resources.getColor(R.color.red)).append("/")
                .append(need.toString()).create()
        }
    }

    override fun onVipLoaded() {
    }

    override fun onAdDismissed() {
    }

    override fun onPayCompleted() {
    }

    override fun onPayFailed() {
    }

    /**
     * The picked episode is treated as zero-based: episode 2 scrolls to the item with vedioIndex
     * 3. A pick at or beyond unlockIndex scrolls to the last item, which is the unlock item while
     * some episodes are locked.
     */
    override fun onEpisodeSelected(episode: Int) {
        episodeDialog?.dismiss()

        // 超出已解锁集数时跳到最后一项
        val dataList = findViewById<SuperShortVideoView>(R.id.super_short_video_view).getData()
        if (episode < vedio!!.unlockIndex) {
            val realPosition = indexToPosition(episode + 1)
            findViewById<SuperShortVideoView>(R.id.super_short_video_view).scrollToPosition(realPosition)
        } else {
            findViewById<SuperShortVideoView>(R.id.super_short_video_view).scrollToPosition(dataList.size - 1)
        }

    }

    override fun onClick(v: View?) {
        // Clicks that ClickFilter rejects for this view id are dropped before dispatch.
        if (ClickFilter.isFiltered(v?.id))return
        when (v?.id) {
            R.id.close_iv -> {
                finish()
            }

            R.id.fm_bottom -> {
                showEpisodeDialog()
            }

            R.id.ll_lucky -> {
                // 跳转至九宫幸运大转盘页面
                openActivity(NineActivity::class.java)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_tx_video

    override fun useStatusBar(): Boolean = false

    override fun onPause() {
        super.onPause()
        // Playback follows the activity, so leaving the screen pauses the current episode.
        findViewById<SuperShortVideoView>(R.id.super_short_video_view).pause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<SuperShortVideoView>(R.id.super_short_video_view).resume()
        // Lucky info is refreshed on every resume, for example after returning from NineActivity.
        presenter().loadNineShow()
        // 检测是否从非 VIP 变为 VIP，若是则重新加载剧集数据
        if (initialVipState != UserManager.getInstance().isVip() && UserManager.getInstance().isVip()) {
            isNextVideo = false
            initialVipState = true
            currentIndex = findViewById<SuperShortVideoView>(R.id.super_short_video_view).getCurrentPosition()
            if (vedio != null) {
                presenter().loadVideoIndex(vedio!!.vedioId.toString() + "")
            }
        }
    }

    override fun onDestroy() {
        // Playback is stopped before super.onDestroy, while player resources are released only
        // after it. The ad managers and the presenter binding are released last.
        findViewById<SuperShortVideoView>(R.id.super_short_video_view).stop()
        super.onDestroy()
        findViewById<SuperShortVideoView>(R.id.super_short_video_view).release()
        DrawExpressManager.getInstance().release()
        ExpressManager.getInstance().release()
        presenter().detachView()
    }

    override fun onChildClick(view: View, position: Int) {
        when (view.id) {
            R.id.leave -> {
                finish()
            }
            R.id.ll_like -> {
                if (vedio != null) {
                    // The collect flag decides the request: 0 sends collect, and any other value
                    // sends cancelCollect.
                    if (vedio!!.collect == 0) {
                        presenter().collect(vedio!!.vedioId.toString() + "")
                    } else {
                        presenter().cancelCollect(vedio!!.vedioId.toString() + "")
                    }
                }
            }
            R.id.vip -> {
                // 开通会员
                val bundle = Bundle()
                // Passes the series id and thirdId to VipActivity. On return, onResume detects a
                // VIP change and reloads.
                bundle.putString("VEDIO_ID", "${vedio!!.vedioId}")
                bundle.putString("THIRD_ID", vedio!!.thirdId)
                openActivity(VipActivity::class.java, bundle)
            }
            R.id.txt_unlock -> {
                // Plays a rewarded ad from slot "1" for the unlock item. adShown records whether
                // this first ad was shown, and onAdClosed reads it to decide on the fallback load.
                AdManager.getInstance().showWithCarrier(this, "1", object : AdCallback {
                    private var adShown = false
                    override fun onRewardVerify(dataMap: HashMap<String, Any>?) {
                        dataMap?.let {
                            // Adds vedioId to the map supplied with the reward before reporting
                            // it, so the reward can be tied to this series.
                            it["vedioId"] = vedio!!.vedioId
                            presenter().reportReward(it)
                        }
                    }
                    override fun onAdShown() {
                        adShown = true
                    }
                    override fun onAdClosed() {
                        // If the first ad was shown, no fallback load is started.
                        if (adShown) return
                        val activity = this@TxVideoActivity
                        // When the first ad closes without showing, slot "1" is loaded here. This
                        // callback reports rewards with vedioId the same way, and its onAdShown
                        // only shows a busy toast.
                        AdLoader.loadAd(activity, "1", object : AdCallback {
                            override fun onRewardVerify(dataMap: HashMap<String, Any>?) {
                                dataMap?.let {
                                    it["vedioId"] = vedio!!.vedioId
                                    presenter().reportReward(it)
                                }
                            }

                            override fun onAdClosed() {
                            }

                            override fun onAdShown() {
                                activity.showToast("广告太火爆了，请稍候再试")
                            }
                        })
                    }
                })
            }
        }
    }
}
