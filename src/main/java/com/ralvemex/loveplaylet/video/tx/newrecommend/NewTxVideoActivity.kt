/*
 * Plays the episodes of one series as a swipeable list in NewSuperShortVideoView. The series
 * arrives as JSON in the launch bundle, initView asks VideoPresenter for its episode index, and
 * onIndexLoaded turns each episode into a playable or ad/pay item and binds the list at the resume
 * position. Page changes save playback history for video items and stop playback on locked or ad
 * pages. Locked episodes open through VipActivity or a rewarded ad whose verified reward is
 * reported before the episode plays, and onResume reloads the index once if the user became VIP
 * meanwhile.
 */
package com.ralvemex.loveplaylet.video.tx.newrecommend

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.ui.vip.EpisodeAdapter
import com.ralvemex.loveplaylet.R
import com.ralvemex.loveplaylet.ad.AdCallback
import com.ralvemex.loveplaylet.ad.AdLoader
import com.ralvemex.loveplaylet.ad.AdManager
import com.ralvemex.loveplaylet.ad.express.ExpressManager
import com.ralvemex.loveplaylet.mvp.model.IndexList
import com.ralvemex.loveplaylet.mvp.model.NineShowBean
import com.ralvemex.loveplaylet.mvp.model.VedioBean
import com.ralvemex.loveplaylet.mvp.model.VideoMultiItemEntity4
import com.ralvemex.loveplaylet.ui.activitys.NineActivity
import com.ralvemex.loveplaylet.ui.activitys.VipActivity
import com.ralvemex.loveplaylet.ui.activitys.base.BaseActivity
import com.ralvemex.loveplaylet.ui.widgets.NewVideoEpisodeDialog
import com.ralvemex.loveplaylet.utils.SpStore
import com.ralvemex.loveplaylet.utils.SpanUtils
import com.ralvemex.loveplaylet.video.tx.VideoModel
import com.google.gson.Gson
import image.ImageLoader
import click.ClickFilter
import manager.PlayHistoryManager
import manager.UserManager
import presenter.VideoPresenter
import contract.VideoView

class NewTxVideoActivity :
        BaseActivity(), View.OnClickListener, VideoView,
        EpisodeAdapter.OnEpisodeSelectedListener, NewRecommendAdapter.OnChildClickListener {
    private var episodeDialog: NewVideoEpisodeDialog? = null
    private var vedioBean: VedioBean? = null
    private var indexList: IndexList? = null
    /**
     * Taken from the launch bean and put back on vedioBean before every history save, because
     * onIndexLoaded replaces vedioBean with the server's copy.
     */
    private var orderTags: ArrayList<String>? = null
    /**
     * Captured when the activity is created and set again once onResume has reloaded for a new VIP.
     * onResume compares against it to detect that the user became VIP while away, for example after
     * VipActivity.
     */
    private var initialVipState = UserManager.getInstance().isVip
    /**
     * Cleared and refilled on each index load. buildPlaylistItems and the bounds check in
     * playEpisodeAt both read it.
     */
    private val episodes = ArrayList<IndexList.VedioEpisodeBean>()

    private val videoPresenter by lazy { VideoPresenter() }
    /**
     * Zero-based list position passed to bindData.
     */
    private var currentIndex = 1

    override fun getLayoutId() = R.layout.activity_new_tx_video

    override fun useStatusBar() = false

    override fun onRetry() {
    }

    override fun initView() {
        videoPresenter.attachView(this)
        // If no bean was parsed from the arguments, no index request is made.
        vedioBean?.let { videoPresenter.loadVideoIndex("${it.vedioId}") }
        bindUi()
    }

    override fun onLoadStart() {
    }

    override fun onLoadEnd() {
    }

    override fun onLuckyInfo(data: NineShowBean) {
        // The raw server flag is stored even for VIP users. The entry itself is shown only when
        // isShow is true and the user is not VIP.
        SpStore.store().putBoolean("LUCKY_FLAG", data.isShow)
        val showEntry = data.isShow && !UserManager.getInstance().isVip
        if (!showEntry) {
            findViewById<LinearLayout>(R.id.ll_lucky).visibility = View.GONE
            return
        }

        findViewById<LinearLayout>(R.id.ll_lucky).visibility = View.VISIBLE
        getContext()?.let { c ->
            ImageLoader.load(c, R.drawable.ic_nine, findViewById(R.id.iv_lucky_gif))
        }

        val complete = data.complete
        val need = data.need
        // Once complete reaches need, a claimable label is shown. Otherwise progress appears as
        // complete/need with complete in red, for example 2/5.
        if (complete >= need) {
            findViewById<TextView>(R.id.tv_lucky_status).text = SpanUtils()
                    .append("可领取")
                    .setForegroundColor(ContextCompat.getColor(this, R.color.apk_uninstalled))
                    .create()
        } else {
            findViewById<TextView>(R.id.tv_lucky_status).text = SpanUtils()
                    .append(complete.toString())
                    .setForegroundColor(ContextCompat.getColor(this, R.color.red))
                    .append("/")
                    .append(need.toString())
                    .create()
        }
    }

    override fun onEmptyData() {
    }

    override fun onRefreshStart() {
    }

    override fun onRefreshEnd() {
    }

    override fun onDestroy() {
        // The player is released before super.onDestroy and destroyed after it. The express ad
        // manager and the presenter are cleaned up last.
        val superShortView = findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view)
        superShortView.release()
        super.onDestroy()
        superShortView.destroy()
        ExpressManager.getInstance().release()
        videoPresenter.detachView()
    }

    override fun onPause() {
        super.onPause()
        findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view).stopPlayback()
    }

    override fun onResume() {
        super.onResume()
        val superShortView = findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view)
        superShortView.resumePlayback()
        videoPresenter.loadNineShow()
        // Reloads once when the user was not VIP at creation and is VIP now. The current position
        // is kept before the reload.
        if (initialVipState != UserManager.getInstance().isVip && UserManager.getInstance().isVip) {
            // Setting the flag to true makes the reload fire only once per switch to VIP.
            initialVipState = true
            // The position is stored before the reload, but onIndexLoaded later sets currentIndex
            // again from seeIndex.
            currentIndex = superShortView.getCurrentPosition()
            vedioBean?.let { videoPresenter.loadVideoIndex("${it.vedioId}") }
        }
    }

    override fun parseArguments(bundle: Bundle?) {
        // Gson returns null for a missing string, so vedioBean stays null and the nullable uses
        // below are skipped.
        vedioBean = Gson().fromJson(
                bundle?.getString("VEDIO_BEAN"),
                VedioBean::class.java
        )
        vedioBean?.isRecommendVedio = true
        orderTags = vedioBean?.getOrderTags()
        super.parseArguments(bundle)
    }

    override fun onIndexLoaded(indexList: IndexList) {
        vedioBean = indexList.vedioMsg
        // seeIndex is one-based. For example, seeIndex 3 opens the list at position 2.
        currentIndex = vedioBean!!.seeIndex - 1
        vedioBean?.isRecommendVedio = true
        this@NewTxVideoActivity.indexList = indexList
        episodes.clear()
        episodes.addAll(indexList.getList())
        // The list is rebuilt from the refilled episodes on every index load, including the VIP
        // reload.
        findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view).bindData(
                vedioBean, buildPlaylistItems(), currentIndex
        )
    }

    override fun onMoreEpisodesLoaded(indexList: IndexList) {
    }

    /**
     * Maps each episode's dos value to an item type. "free" becomes VIDEO_ITEM, while "pay" and
     * "ad" become ADS_ITEM, with the dos string kept as the item's last argument. For example,
     * free, free, pay gives VIDEO, VIDEO, ADS.
     */
    private fun buildPlaylistItems(): List<VideoMultiItemEntity4> {
        val items = ArrayList<VideoMultiItemEntity4>()
        for ((index, episode) in episodes.withIndex()) {
            when (episode.dos) {
                "free" -> items.add(
                        index,
                        VideoMultiItemEntity4(NewRecommendAdapter.VIDEO_ITEM, episode, VideoModel(episode.getVedioUrl()), "free")
                )

                "pay" -> items.add(
                        index,
                        VideoMultiItemEntity4(NewRecommendAdapter.ADS_ITEM, episode, VideoModel(episode.getVedioUrl()), "pay")
                )

                "ad" -> items.add(
                        index,
                        VideoMultiItemEntity4(NewRecommendAdapter.ADS_ITEM, episode, VideoModel(episode.getVedioUrl()), "ad")
                )
            }
        }
        return items
    }

    private fun bindUi() {
        if (!UserManager.getInstance().isVip) {
            ExpressManager.getInstance().preload()
        }
        // Header text built from the bean held at bind time. A completeStatus of 0 picks the first
        // label and any other value the second. onIndexLoaded does not refresh it.
        findViewById<TextView>(R.id.episode_tv).text = String.format(
                "共%d集  %s",
                vedioBean?.vedioTotal,
                if (vedioBean?.completeStatus == 0) "已完结" else "更新中"
        )

        val superShortView = findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view)
        superShortView.setOnCustomChildClickListener(this)
        superShortView.setOnPageChangeListener {
            val view = findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view)
            // Locked pages and ad pages stop playback and record no history.
            if (view.isLocked(it) || view.isAdPosition(it)) {
                view.stopPlayback()
                return@setOnPageChangeListener
            }
            val adapterData = view.getData()
            // Only in-range VIDEO_ITEM pages save history. The episode's vedioIndex becomes
            // seeIndex, and the order tags and recommend flag are set again before saving.
            if (adapterData.size > it && adapterData[it].itemType == NewRecommendAdapter.VIDEO_ITEM) {
                vedioBean!!.seeIndex = adapterData[it].video!!.vedioIndex
                vedioBean!!.setOrderTags(orderTags)
                vedioBean!!.setRecommendVedio(true)
                PlayHistoryManager.save(vedioBean!!)
            }
        }
        findViewById<FrameLayout>(R.id.fm_bottom).setOnClickListener(this)
        findViewById<ImageView>(R.id.close_iv).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_lucky).setOnClickListener(this)
    }

    private fun showEpisodeDialog() {
        // Prevents opening a second dialog while one is showing.
        if (episodeDialog?.isShowing == true) return
        // The dialog gets a new bean with only title, total and seeIndex copied from the current
        // series, plus the view's current item list.
        val dialogBean = VedioBean()
        vedioBean?.also {
            dialogBean.title = it.title
            dialogBean.vedioTotal = it.vedioTotal
            dialogBean.seeIndex = it.seeIndex
            dialogBean.vedioTotal = it.vedioTotal
        }
        val view = findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view)
        episodeDialog = NewVideoEpisodeDialog(this, dialogBean, view.getData())
        // The highlighted episode comes from the view's getRealSeeIndex rather than from
        // currentIndex.
        episodeDialog!!.setCurrentIndex(view.getRealSeeIndex())
        episodeDialog!!.setOnEpisodeClickListener(this)
        episodeDialog!!.show()
    }

    override fun onEpisodeSelected(position: Int) {
        episodeDialog?.dismiss()
        // The dialog's position is passed straight to the view's seekTo.
        findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view).seekTo(position)
    }

    override fun onClick(view: View?) {
        // Clicks that ClickFilter rejects for this id are dropped before dispatch.
        if (ClickFilter.isFiltered(view?.id)) return
        when (view?.id) {
            R.id.close_iv -> finish()
            R.id.fm_bottom -> showEpisodeDialog()// 弹出选集
            R.id.ll_lucky -> openActivity(NineActivity::class.java)// 打开幸运一击
        }
    }

    override fun onChildClick(view: View, position: Int) {
        when (view.id) {
            // Opens VipActivity with the series id, third id and recommend flag. Returning as a
            // VIP triggers the reload in onResume.
            R.id.vip -> vedioBean!!.let {
                val bundle = Bundle()
                bundle.putString("VEDIO_ID", it.getVedioId().toString())
                bundle.putString("THIRD_ID", it.getThirdId())
                bundle.putBoolean("IS_RECOMMEND", true)
                openActivity(VipActivity::class.java, bundle)
            }
            R.id.txt_unlock -> {
                val advertiseRewardListener = object : AdCallback {
                    private var isShown = false

                    // onAdShown marks the ad as shown. If onAdClosed fires without it, a second ad
                    // is loaded through AdLoader. A reward verified by either ad unlocks the same
                    // position.
                    override fun onAdShown() {
                        isShown = true
                    }

                    override fun onAdClosed() {
                        if (isShown) return
                        AdLoader.loadAd(
                                this@NewTxVideoActivity, "1", object : AdCallback {
                            override fun onAdClosed() {
                            }

                            override fun onRewardVerify(dataMap: HashMap<String, Any>?) {
                                playEpisodeAt(position, dataMap)
                            }

                            override fun onAdShown() {
                                showToast("广告太火爆了，请稍候再试")
                            }
                        }
                        )
                    }

                    override fun onRewardVerify(dataMap: HashMap<String, Any>?) {
                        playEpisodeAt(position, dataMap)
                    }
                }

                // Shows the rewarded ad with the listener above. A verified reward calls
                // playEpisodeAt with the clicked position.
                AdManager.getInstance().showWithCarrier(this, "1", advertiseRewardListener)
            }

            R.id.leave -> finish()
        }
    }

    /**
     * Adds the series id and a one-based episode number to the reward data and reports it, so
     * position 4 is reported as num 5. A null map skips the report but still plays the episode. A
     * position at or beyond the loaded episode count returns without playing.
     */
    private fun playEpisodeAt(position: Int, dataMap: HashMap<String, Any>?) {
        if (dataMap != null) {
            dataMap["vedioId"] = vedioBean!!.vedioId
            dataMap["num"] = position + 1
            videoPresenter.reportReward(dataMap)
        }
        if (position >= episodes.size) return
        findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view).playAt(position)
    }
}
