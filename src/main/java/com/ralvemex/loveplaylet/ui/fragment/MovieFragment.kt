/*
 * Shows a paged list of videos, three per row, with ad rows placed between them. loadData attaches
 * the presenter, builds the list and the load-more control, and reads the type and position stored
 * by newInstance. onResume sets the page size to 9 and, when AppState.state is 0, reloads from
 * page 1 and starts listening for an ad. The presenter answers through showList: page 1 replaces
 * the rows, later pages are appended. Each ad that renders is inserted by insertAdItem, and a full
 * later page asks for one more ad.
 */
package com.ralvemex.loveplaylet.ui.fragment

import base.BaseFragment
import com.scwang.smart.refresh.layout.api.RefreshLayout
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralvemex.loveplaylet.R
import com.ralvemex.loveplaylet.ad.express.ExpressAdListener
import com.ralvemex.loveplaylet.ad.express.MainExpressManager
import com.ralvemex.loveplaylet.mvp.model.BannerList
import com.ralvemex.loveplaylet.mvp.model.VedioBean
import com.ralvemex.loveplaylet.mvp.model.VideoMultiItemEntity3
import com.ralvemex.loveplaylet.utils.ListChunker
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import kotlinx.android.synthetic.main.fragment_movie.*
import com.ralvemex.loveplaylet.AppState
import manager.PlayHistoryManager
import presenter.PicContentPresenter
import contract.MovieView
import app.ui.vip.HotStyleAdapter

class MovieFragment : BaseFragment(), MovieView, OnLoadMoreListener {

    companion object {
        /**
         * The arguments use the same keys that loadData reads back, so the fragment keeps its type
         * and position through recreation.
         */
        fun newInstance(videoType: Int, videoPosition: Int): Fragment {
            val bundle = Bundle()
            bundle.putInt("VIDEO_TYPE", videoType)
            bundle.putInt("VIDEO_POSITION", videoPosition)
            val movieFragment = MovieFragment()
            movieFragment.arguments = bundle
            return movieFragment
        }

    }

    /**
     * Both fields stay 0 unless the arguments hold the keys, since loadData passes the current
     * value as the default.
     */
    private var videoType = 0
    private var videoPosition = 0
    private lateinit var hotStyleAdapter: HotStyleAdapter
    private val picContentPresenter: PicContentPresenter by lazy { PicContentPresenter() }

    // Places the ad after every fourth row, unless the last row is already an ad
    private fun insertAdItem(layout: FrameLayout) {
        with(hotStyleAdapter) {
            // Each existing ad row moves the target four rows further on. With 10 rows and one ad,
            // index = 3 + 4 = 7. With 2 rows and no ad, 3 is clamped to 2, so the ad is appended.
            var index = 3
            for (i in this.data.indices) {
                val item = this.data[i]
                if (item.itemType == 3) {
                    index += 4
                }
            }
            if (index >= this.data.size) {
                index = this.data.size
            }
            // The empty check also comes before data[size - 1], which would throw on an empty
            // list.
            if (this.data.isEmpty() || this.data[this.data.size - 1].itemType == 3) {
                return
            }
            // Ad rows have type 3, no videos, and carry the rendered layout.
            this.addData(index, VideoMultiItemEntity3(3, null, layout))
        }
    }

    override fun loadData() {
        picContentPresenter.attachView(this)
        initRecyclerView()
        initRefreshLayout()
        arguments?.let {
            videoType = it.getInt("VIDEO_TYPE", videoType)
            videoPosition = it.getInt("VIDEO_POSITION", videoPosition)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_movie
    }

    /**
     * Page 1 replaces the adapter's rows, and any higher page appends to them.
     */
    private var pageNumber = 1

    /**
     * This starting value of 12 is replaced by 9 in onResume before reloadOnResume sends its
     * request.
     */
    private var pageSize = 12
    private fun toVideoItems(list: List<VedioBean>): List<VideoMultiItemEntity3> {
        val mutableList = mutableListOf<VideoMultiItemEntity3>()
        // Each chunk becomes one row of type 1, with no ad layout.
        for (chunked in ListChunker.chunk(3, list)) {
            mutableList.add(VideoMultiItemEntity3(1, chunked, null))
        }
        return mutableList
    }

    override fun showList(data: BannerList) {
        if (activity != null && !requireActivity().isFinishing) {
            // The adapter is lateinit, so isInitialized stops a response that arrives before
            // initRecyclerView from throwing.
            if (this::hotStyleAdapter.isInitialized) {
                if (pageNumber == 1) {
                    srlMainPage.finishRefresh(true)
                    hotStyleAdapter.setList(toVideoItems(data.list))
                } else {
                    // A page shorter than pageSize ends paging. With pageSize 9, a page of 5 ends
                    // it, while a page of 9 asks for another ad.
                    if (data.list.size < pageSize) {
                        srlMainPage.finishLoadMoreWithNoMoreData()
                    } else {
                        loadExpressAd()
                        srlMainPage.finishLoadMore()
                    }
                    hotStyleAdapter.addData(toVideoItems(data.list))
                }
            }
        } else {
            // This uses ?. because the synthetic view lookup can return null here.
            srlMainPage?.finishRefresh(true)
        }
    }

    private fun initRefreshLayout() {
        // Pull-to-refresh is off, so page 1 is reloaded only from reloadOnResume.
        srlMainPage.setEnableRefresh(false)
        srlMainPage.setOnLoadMoreListener(this)
    }

    private fun initRecyclerView() {
        rv_pic_list.layoutManager = LinearLayoutManager(context)
        hotStyleAdapter = HotStyleAdapter()
        hotStyleAdapter.animationEnable = false
        rv_pic_list.adapter = hotStyleAdapter

        val emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.item_empty_data, null)
        hotStyleAdapter.setEmptyView(emptyView)
        hotStyleAdapter.setOnVideoClickListener(object : HotStyleAdapter.OnVideoClickListener {
            override fun onVideoClick(view: View, vedioBean: VedioBean) {
                PlayHistoryManager.playVideo(requireActivity(), vedioBean)
            }
        })
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page number goes up before the request, so loads after the first page 1 ask for
        // pages 2, 3 and so on.
        pageNumber++
        picContentPresenter.loadVideoList(videoType, pageNumber, pageSize)
    }

    private fun loadExpressAd() {
        // A new listener is added on every call, and reloadOnResume releases the manager before it
        // adds one.
        MainExpressManager.instance().addListener(object : ExpressAdListener {
            override fun loadSuccess(layout: FrameLayout?) {

            }

            override fun renderSuccess(layout: FrameLayout?): Boolean {
                layout?.apply {
                    insertAdItem(this)
                }
                return false;
            }

            override fun loadFail() {
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with attachView in loadData.
        picContentPresenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        MainExpressManager.instance().release()
    }

    override fun onEmptyData() {

    }

    override fun onResume() {
        super.onResume()
        pageSize = 9
        reloadOnResume()
    }

    fun reloadOnResume() {
        // Other states leave the current list and page number as they are.
        if (AppState.state == 0) {
            println("mcg _______")
            pageNumber = 1
            srlMainPage.resetNoMoreData()
            MainExpressManager.instance().release()
            loadExpressAd()
            picContentPresenter.loadVideoList(videoType, pageNumber, pageSize)
        }
    }
}
