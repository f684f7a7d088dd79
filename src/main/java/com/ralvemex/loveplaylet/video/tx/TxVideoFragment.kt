/*
 * Shows a paged feed of recommended videos in a RecommendVideoView, filled by RecommendPresenter
 * through the RecommendView callbacks. loadData attaches the presenter, requests the first batch
 * and wires the load-more, video-end and child-click listeners. Each load-more raises page, and
 * onBannerListLoaded reads page to decide whether to replace or append the list. Playback follows
 * the fragment lifecycle: it pauses and resumes with visibility and is released and destroyed
 * together with the view.
 */
package com.ralvemex.loveplaylet.video.tx

import base.BaseFragment
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.video.feed.VideoFeedAdapter
import com.ralvemex.loveplaylet.R
import com.ralvemex.loveplaylet.ad.draw.HomeDrawExpressManager
import com.ralvemex.loveplaylet.mvp.model.BannerList
import config.AppConfig
import manager.PlayHistoryManager
import manager.UserManager
import presenter.RecommendPresenter
import contract.RecommendView

class TxVideoFragment : BaseFragment(), RecommendView {

    private val recommendPresenter by lazy { RecommendPresenter() }
    /**
     * Looked up again on every access through requireView, so it throws if read before the view
     * exists or after it is destroyed.
     */
    private val recommendVideoView: RecommendVideoView
        get() = requireView().findViewById(R.id.recommend_view)
    /**
     * One-based batch counter. Only the load-more listener changes it, and nothing shown resets
     * it.
     */
    private var page = 1

    companion object {
        fun newInstance(): Fragment {
            val args = Bundle()
            val fragment = TxVideoFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onBannerListLoaded(list: BannerList) {
        // The first batch replaces the list. After one load-more, page is 2, so the new items are
        // appended and the adapter is notified.
        if (page == 1) {
            recommendVideoView.setData(list.list)
        }else {
            recommendVideoView.addData(list.list)
            recommendVideoView.notifyDataChanged()
        }
    }

    override fun getLayoutId() = R.layout.fragment_tx_video

    override fun onRetry() {
    }

    override fun loadData() {
        recommendPresenter.attachView(this)
        recommendPresenter.loadData()

        recommendVideoView.apply {
            setOnLoadMoreListener {
                // The presenter gets no page argument here. The raised page only matters when the
                // result reaches onBannerListLoaded.
                page++
                recommendPresenter.loadData()
            }
            setOnVideoEndListener {
                // When a video ends, the item at the current position is opened through
                // PlayHistoryManager.
                PlayHistoryManager.playVideo(requireActivity(),recommendVideoView.data[recommendVideoView.currentPosition].video,true)
            }
            setOnCustomChildClickListener(object : VideoFeedAdapter.OnCustomChildClickListener {
                override fun onCustomChildClick(view: View, position: Int) {
                    when (view.id) {
                        R.id.ll_bottom -> PlayHistoryManager.playVideo(requireActivity(), recommendVideoView.data[position].video,true)
                        R.id.ll_collect->{
                            // The collect flag is flipped locally before the request is sent: 0
                            // becomes 1 and triggers collectVideo, and any other value becomes 0
                            // and triggers cancelCollect.
                            var favourite = false
                            if (recommendVideoView.data[position].video?.collect == 0) {
                                recommendVideoView.data[position].video?.collect=1
                                favourite=true
                            }else {
                                recommendVideoView.data[position].video?.collect=0
                            }

                            //post收藏或取消收藏的请求
                            if (favourite) {
                                recommendPresenter.collectVideo("${recommendVideoView.data[position].video?.vedioId}")
                            }else {
                                recommendPresenter.cancelCollect("${recommendVideoView.data[position].video?.vedioId}")
                            }
                        }
                    }
                }
            })
        }
    }

    override fun onEmptyData() {
    }

    override fun onRefreshStart() {
    }

    override fun onRefreshEnd() {
    }

    override fun onLoadFailed() {
    }

    /**
     * Playback is released before super.onDestroyView and destroyed after it; the presenter is
     * detached and the draw-ad manager released with the view.
     */
    override fun onDestroyView() {
        recommendPresenter.detachView()
        recommendVideoView.release()
        super.onDestroyView()
        recommendVideoView.destroy()
        HomeDrawExpressManager.getInstance().release()
    }

    override fun onDetach() {
        super.onDetach()
        recommendPresenter.detachView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Hiding the fragment is routed to onPause and showing it to onResume, so a hidden tab
        // stops playback.
        if (hidden) onPause() else onResume()
        super.onHiddenChanged(hidden)
    }

    override fun onPause() {
        super.onPause()
        recommendVideoView.pause()
    }

    override fun onResume() {
        super.onResume()
        // Playback resumes only when AppConfig.mode is 1. In other modes the view stays paused and
        // no ad is preloaded.
        if (AppConfig.mode != 1) return
        // For non-VIP users the draw ad is preloaded before playback resumes.
        if (!UserManager.getInstance().isVip) {
            HomeDrawExpressManager.getInstance().preload()
        }
        recommendVideoView.resume()
    }


}
