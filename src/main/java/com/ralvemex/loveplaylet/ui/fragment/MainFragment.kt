/*
 * Builds the home screen: a horizontal video list, a tab strip tied to a ViewPager2 of per-type
 * pages, a banner carousel, a "last watched" bar and a lucky-entry widget. HomePresenter fills
 * these through the HomeView callbacks. loadData wires the views and schedules delayed loads.
 * onResumeLoad, which runs only while tab 0 is current, reloads tabs and banners and may open
 * RecommendActivity. The fragment owns the hotStyleTypes, banners and videos lists and hands them
 * to adapters by reference, so each callback mutates a list in place and then notifies its
 * adapter. selectPosition lives in the companion, so every instance shares it and outside code can
 * set it.
 */
package com.ralvemex.loveplaylet.ui.fragment

import base.BaseFragment

import com.scwang.smart.refresh.layout.api.RefreshLayout

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.ralvemex.loveplaylet.R
import com.ralvemex.loveplaylet.ad.AdManager
import com.ralvemex.loveplaylet.mvp.model.BannerBean
import com.ralvemex.loveplaylet.mvp.model.BannerList
import com.ralvemex.loveplaylet.mvp.model.HotStyleTypesBean
import com.ralvemex.loveplaylet.mvp.model.HotStyleTypesList
import com.ralvemex.loveplaylet.mvp.model.IndexList
import com.ralvemex.loveplaylet.mvp.model.NineShowBean
import com.ralvemex.loveplaylet.mvp.model.RecoBean
import com.ralvemex.loveplaylet.mvp.model.VedioBean
import com.ralvemex.loveplaylet.ui.activitys.NineActivity
import com.ralvemex.loveplaylet.ui.activitys.RecommendActivity
import com.ralvemex.loveplaylet.ui.activitys.VipActivity
import com.ralvemex.loveplaylet.utils.SpStore
import com.ralvemex.loveplaylet.utils.SpanUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.youth.banner.Banner

import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import java.util.Timer
import java.util.TimerTask

import image.ImageLoader

import com.ralvemex.loveplaylet.utils.JsonUtils

import click.ClickFilter

import com.ralvemex.loveplaylet.ad.FeedAdHelper

import com.ralvemex.loveplaylet.AppState

import manager.PlayHistoryManager
import manager.UserManager
import manager.VideoStatsManager

import presenter.HomePresenter

import contract.HomeView

import app.ui.vip.BannerImageAdapter
import app.ui.vip.MainPagerAdapter
import app.ui.vip.VideoListAdapter

/**
 * <p>首页Fragment</p>
 */
class MainFragment : BaseFragment(), HomeView, View.OnClickListener, OnRefreshListener {

    // ViewPager适配器（Tab+页面）
    private var pagerAdapter: MainPagerAdapter? = null

    // 视频列表适配器
    private var listAdapter: VideoListAdapter? = null

    // 推荐视频数据缓存
    private var recommendBean: RecoBean? = null

    // 类型Tab列表数据
    private val hotStyleTypes = mutableListOf<HotStyleTypesBean>()

    // Banner列表数据
    private val banners = mutableListOf<BannerBean>()

    // 视频列表数据
    private val videos = mutableListOf<VedioBean>()

    // 首页Presenter（MVP）
    private val homePresenter by lazy { HomePresenter() }

    // 用户管理器
    private val userManager by lazy { UserManager.getInstance() }

    override fun getLayoutId(): Int = R.layout.fragment_main

    /**
     * 创建自定义Tab View
     * @param title Tab显示的标题
     */
    private fun createTabView(title: String): View {
        // The tab view is inflated with a null parent because TabLayout attaches it later as the
        // tab's custom view.
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.item_video_tab, null)
        view.findViewById<TextView>(R.id.item_tv).text = title
        return view
    }

    /**
     * 检查VIP状态并加载首页数据
     * 逻辑：
     * 1. VIP用户 -> 跳转VipActivity
     * 2. 普通用户 -> 加载视频列表
     */
    private fun checkVipAndLoad() {
        // Only a VIP who is not a guest is sent to VipActivity with IS_MAIN set to true, which is
        // the same path as onIndexLoaded's VIP branch; everyone else gets the video list loaded.
        if (userManager.isVip() && !userManager.isGuest()) {
            // VIP用户：检查状态并跳转VipActivity
            homePresenter.checkVipStatus()
            val bundle = Bundle().apply { putBoolean("IS_MAIN", true) }
            openActivity(VipActivity::class.java, bundle)
        } else {
            // 普通用户：加载视频列表
            homePresenter.loadVideos()
        }
    }

    /**
     * 绑定监听器
     */
    private fun bindListeners() {
        // The fragment itself is the refresh listener and the click listener, and onClick
        // dispatches on the view id.
        requireView().findViewById<SmartRefreshLayout>(R.id.srlMainPage).setOnRefreshListener(this)
        requireView().findViewById<ImageView>(R.id.iv_main_watching_close).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_main_watching_goto).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_lucky).setOnClickListener(this)
    }

    /**
     * 初始化视图组件
     */
    private fun initViews() {
        // 初始化视频列表
        listAdapter = VideoListAdapter(videos)
        val lm = LinearLayoutManager(requireContext())
        // Horizontal orientation lays the video list out as a sideways scrolling row.
        lm.orientation = RecyclerView.HORIZONTAL
        requireView().findViewById<RecyclerView>(R.id.rv_main_list).layoutManager = lm
        requireView().findViewById<RecyclerView>(R.id.rv_main_list).adapter = listAdapter
        listAdapter?.setOnItemClickListener(object : VideoListAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                if (videos.size > 0) {
                    // The clicked index refers to the videos list that onVideos fills, and the
                    // same list object backs the adapter.
                    PlayHistoryManager.playVideo(requireActivity(), videos[position])
                }
            }
        })

        // 初始化ViewPager和Tab
        pagerAdapter = MainPagerAdapter(hotStyleTypes, this)
        requireView().findViewById<ViewPager2>(R.id.vp2).adapter = pagerAdapter
        // Makes a horizontal swipe travel three times the usual distance before the pager starts
        // paging; see increaseTouchSlop.
        requireView().findViewById<ViewPager2>(R.id.vp2).increaseTouchSlop()

        // 绑定Tab和ViewPager
        TabLayoutMediator(requireView().findViewById<TabLayout>(R.id.tablayout), requireView().findViewById<ViewPager2>(R.id.vp2)) { tab, position ->
            tab.setTag(position)
            // While the type list is empty, tabs get no custom view, so updateTabColor later finds
            // no TextView and changes nothing.
            if (hotStyleTypes.size > 0) {
                tab.customView = createTabView(hotStyleTypes[position].type)
            }
        }.attach()

        // Tab选中状态监听
        requireView().findViewById<TabLayout>(R.id.tablayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                updateTabColor(tab, true)
                // The recorded index is the page that onRefresh reloads and that onHiddenChanged
                // pauses or resumes.
                selectPosition = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                updateTabColor(tab, false)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
        // A limit of 100 keeps up to 100 pages on each side of the current one alive instead of
        // letting them be destroyed.
        requireView().findViewById<ViewPager2>(R.id.vp2).offscreenPageLimit = 100

    }

    /**
     * 启动延迟加载任务（200ms后执行刷新逻辑）
     */
    private fun startDelayedLoad() {
        // Each call creates its own Timer that fires once after 200 ms.
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                // TimerTask runs on the Timer's background thread, so the refresh is posted back
                // to the UI thread. Each call creates a new Timer, cancelled after its one task.
                timer.cancel()
                requireActivity().runOnUiThread(DelayedRefreshTask(this@MainFragment))
            }
        }, 200)
    }

    /**
     * 延迟刷新任务
     * 检查Token后刷新视频列表
     */
    private class DelayedRefreshTask(private val fragment: MainFragment) : Runnable {
        override fun run() {
            // ClickFilter is keyed on the list's view id here, so a second refresh arriving within
            // its filter window is dropped; with no view the id is null.
            if (ClickFilter.isFiltered(fragment.view?.findViewById<RecyclerView>(R.id.rv_main_list)?.id)) {
                return
            }
            val token = fragment.userManager?.getToken()
            // The refreshed video list is requested only when a non-empty token exists, which
            // means guests skip it.
            if (!TextUtils.isEmpty(token)) {
                fragment.homePresenter.loadVideosRefresh()
            }
        }
    }

    /**
     * 按条件显示推荐视频页面
     * @param bean 推荐数据对象
     */
    private fun showRecommendIfNeeded(bean: RecoBean?) {

        // Runs only when recommendation data exists and the app-wide pending flag is set. The flag
        // is cleared before the VIP check, so a non-VIP resume also uses it up.
        if (bean?.vedio3 == null || !AppState.recommendPending) {
            return
        }
        AppState.recommendPending = false
        // 仅VIP且非游客时显示
        if (!userManager.isVip() || userManager.isGuest()) {
            return
        }

        // 第一次推荐
        val isFirst = SpStore.store().getBoolean("MAIN_FIRST_RECOMMEND", false)
        // The first recommendation is shown once per stored preference; the flag is written before
        // the 300 ms delayed open.
        if (!isFirst) {
            SpStore.store().putBoolean("MAIN_FIRST_RECOMMEND", true)
            Handler(Looper.getMainLooper()).postDelayed({ openFirstRecommend(bean) }, 300)
            return
        }

        // 第二次推荐
        val showed = SpStore.store().getBoolean("MAIN_TWO_RECOMMEND", false)

        val count = SpStore.store().getInt("VEDIO_AD_COUNT", 0)
        // The second recommendation needs a strictly larger ad count: with adShowCount 5, a count
        // of 6 opens it and a count of 5 does not. It is then marked so it never repeats.
        if (!showed && count > bean.vedio3.adShowCount) {
            SpStore.store().putBoolean("MAIN_TWO_RECOMMEND", true)
            Handler(Looper.getMainLooper()).postDelayed({ openSecondRecommend(bean) }, 300)
        }
    }

    /**
     * 打开第一次推荐弹窗
     */
    private fun openFirstRecommend(bean: RecoBean?) {
        val b = Bundle()
        // The vedio3 entry is serialized to JSON under RECOMMEND_BEAN; openSecondRecommend builds
        // the identical bundle.
        b.putString("RECOMMEND_BEAN", JsonUtils.toJson(bean?.vedio3))
        openActivity(RecommendActivity::class.java, b)
    }

    /**
     * 打开第二次推荐弹窗
     */
    private fun openSecondRecommend(bean: RecoBean?) {
        val b = Bundle()
        b.putString("RECOMMEND_BEAN", JsonUtils.toJson(bean?.vedio3))
        openActivity(RecommendActivity::class.java, b)
    }

    override fun onRecoLoaded(bean: RecoBean?) {
        // The bean is only cached here; showRecommendIfNeeded reads it on the next onResumeLoad.
        recommendBean = bean
    }

    override fun onIndexLoaded(data: IndexList?) {
        // The is_first_vedio flag is set on every index result before either branch runs.
        SpStore.store().putBoolean("is_first_vedio", true)
        // 有视频 -> 直接播放
        if (data?.vedioMsg != null) {
            // A returned video takes priority, and the VIP redirect happens only when there is
            // none.
            PlayHistoryManager.playVideo(requireActivity(), data.vedioMsg)
        }
        // VIP用户：跳转VIP页面
        else if (userManager.isVip() && !userManager.isGuest()) {
            homePresenter.checkVipStatus()
            val bundle = Bundle().apply { putBoolean("IS_MAIN", true) }
            openActivity(VipActivity::class.java, bundle)
        }
    }

    /**
     * 更新最近观看栏
     */
    fun updateWatchingBar() {

        if (PlayHistoryManager.hasCacheVideo()) {
            requireView().findViewById<LinearLayout>(R.id.ll_main_watching_root).visibility = View.VISIBLE
            // The empty listener consumes taps on the bar background; the close and goto views
            // have their own handlers in onClick.
            requireView().findViewById<LinearLayout>(R.id.ll_main_watching_root).setOnClickListener { }
            val bean = PlayHistoryManager.getCacheVideo()
            if (bean != null) {
                ImageLoader.load(requireContext(), bean.coverImage, requireView().findViewById<ImageView>(R.id.iv_main_watching_pic))
                requireView().findViewById<TextView>(R.id.tv_main_watching_name).text = bean.title
                // Shows the stored episode number; for example seeIndex 3 gives "上次观看至第3集".
                requireView().findViewById<TextView>(R.id.tv_main_watching_text1).text = "上次观看至第" + bean.seeIndex + "集"
                if (bean.orderTags != null && bean.orderTags.size > 0) {
                    val sb = StringBuilder()
                    // Tags are joined with a trailing space each, so ["A","B"] becomes "A B ".
                    // When there are no tags, the text keeps whatever it showed before.
                    for (i in 0 until bean.orderTags.size) {
                        sb.append(bean.orderTags[i] + " ")
                    }
                    requireView().findViewById<TextView>(R.id.tv_main_watching_text2).text = sb.toString()
                }
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_main_watching_root).visibility = View.GONE
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {

        // With no adapter, no pages or no selected page, the refresh only ends.
        if (pagerAdapter == null || pagerAdapter?.fragments?.isEmpty() == true) {
            refreshLayout.finishRefresh()
            return
        }
        // getOrNull covers the initial -1 index and an index past the page count.
        val f = pagerAdapter?.fragments?.getOrNull(selectPosition)
        if (f != null) {
            (f as MovieFragment).reloadOnResume()
        }
        // The refresh indicator is closed right away rather than when the page's reload finishes.
        refreshLayout.finishRefresh()
    }

    override fun initPresenter() {
        // The presenter is attached here and detached in onDestroy.
        homePresenter.attachView(this)
    }

    override fun onHotStyleTypes(data: HotStyleTypesList) {
        // The list is replaced in place because the pager adapter holds this same list.
        hotStyleTypes.clear()
        hotStyleTypes.addAll(data.list)
        // Only a non-empty result resets the selection to the first tab and notifies the pager.
        if (!hotStyleTypes.isEmpty()) {
            selectPosition = 0
            pagerAdapter?.notifyDataSetChanged()
        }
    }

    override fun onNineShow(data: NineShowBean) {
        // The show flag is stored for every user, even though guests never see the widget.
        SpStore.store().putBoolean("LUCKY_FLAG", data.isShow)
        if (data.isShow && !userManager.isGuest()) {
            requireView().findViewById<LinearLayout>(R.id.ll_lucky).visibility = View.VISIBLE
            context?.let { ImageLoader.load(it, R.drawable.ic_nine, requireView().findViewById<ImageView>(R.id.iv_lucky_gif)) }
            val complete = data.complete
            val need = data.need
            // When the task is complete the widget shows "可领取"; otherwise it shows progress, for
            // example complete 3 and need 7 renders "3/7" with the 3 in red.
            if (complete >= need) {
                requireView().findViewById<TextView>(R.id.tv_lucky_status).text = SpanUtils().append("可领取").setForegroundColor(resources.getColor(R.color.apk_uninstalled)).create()
            } else {
                requireView().findViewById<TextView>(R.id.tv_lucky_status).text = SpanUtils().append(complete.toString()).setForegroundColor(resources.getColor(R.color.red)).append("/").append(need.toString()).create()
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_lucky).visibility = View.GONE
        }
    }

    override fun onVideos(data: BannerList?) {
        // A null result empties the list, so the row shows nothing.
        videos.clear()
        if (data != null) {
            videos.addAll(data.list)
        }
        listAdapter?.notifyDataSetChanged()
    }

    override fun onBanners(data: BannerList?) {

        // Empty or null banner data returns early and keeps the banners already shown.
        if (data == null || data.list == null || data.list.size <= 0) {
            return
        }
        banners.clear()
        // Each entry's topTabsReamrk becomes the banner title and its typeImg the image.
        for (i in 0 until data.list.size) {
            val banner = BannerBean()
            banner.title = data.list[i].topTabsReamrk
            banner.imageRes = data.list[i].typeImg
            banners.add(banner)
        }
        // The observer ties the carousel to this fragment's lifecycle, and the click handler
        // captures data so a position maps back to its source entry.
        requireView().findViewById<Banner<*, *>>(R.id.banner)
            .addBannerLifecycleObserver(this)
            .setAdapter(BannerImageAdapter(banners))
            .setOnBannerListener { item: Any?, position: Int -> onBannerItemClick(data, position, item) }
    }

    /**
     * Banner点击逻辑
     * @param data Banner数据列表
     * @param position 点击位置
     * @param item Banner数据对象
     */
    private fun onBannerItemClick(data: BannerList, position: Int, item: Any?) {
        val accessBean = data.list[position]
        // Entries with createType 4 open NineActivity with EXTRA_KEY set; all other types are
        // played as videos.
        if (accessBean.createType == 4) {
            val bundle = Bundle().apply { putBoolean(NineActivity.EXTRA_KEY, true) }
            openActivity(NineActivity::class.java, bundle)
        } else {
            // 普通类型 -> 播放视频
            PlayHistoryManager.playVideo(requireActivity(), accessBean)
        }
    }

    /**
     * Views and listeners are set up first. The token-checked refresh fires after 200 ms and the
     * VIP check after 300 ms, so the refresh request goes out before the VIP branch runs.
     */
    override fun loadData() {
        initViews()
        bindListeners()
        startDelayedLoad()
        if (!userManager.isGuest()) {
            // Non-guests get the AdManager ad when the screen loads.
            AdManager.getInstance().show(requireActivity())
        }
        Handler(Looper.getMainLooper()).postDelayed({ checkVipAndLoad() }, 300)
    }

    override fun stopBanner() {
        // When the view is already gone, nothing is stopped.
        val banner = view?.findViewById<Banner<*, *>>(R.id.banner)
        banner?.stop()
    }

    override fun onResumeLoad() {
        // Resume work runs only when the home tab, index 0, is current.
        if (AppState.currentTab != 0) {
            return
        }
        // ClickFilter, keyed on the banner's id, drops a resume that follows too soon after the
        // previous one.
        if (ClickFilter.isFiltered(view?.findViewById<Banner<*, *>>(R.id.banner)?.id)) {
            return
        }
        FeedAdHelper.showBannerAd(requireActivity(), requireView().findViewById<FrameLayout>(R.id.fl_main_banner))
        // The app-wide firstLoad flag allows only one extra delayed refresh from a resume.
        if (AppState.firstLoad) {
            AppState.firstLoad = false
            startDelayedLoad()
        }
        view?.findViewById<Banner<*, *>>(R.id.banner)?.start()
        updateWatchingBar()
        val token = userManager?.getToken()
        // Without a token only the guest index is loaded. With a token the code loads tabs and
        // banners, syncs stats and checks the cached recommendation.
        if (TextUtils.isEmpty(token)) {
            homePresenter.loadGuestIndex()
        } else {
            homePresenter.loadHotStyle()
            homePresenter.loadBanners()
            VideoStatsManager.getInstance().syncStats()
            showRecommendIfNeeded(recommendBean)
        }
    }

    override fun onClick(v: View?) {
        // ClickFilter drops repeated clicks on the same id.
        if (ClickFilter.isFiltered(v?.id)) {
            return
        }
        val id = v?.id
        if (id == R.id.iv_main_watching_close) {
            // The cached video is cleared as well as hidden, so updateWatchingBar keeps the bar
            // hidden afterwards.
            PlayHistoryManager.clearCache()
            requireView().findViewById<LinearLayout>(R.id.ll_main_watching_root).visibility = View.GONE
        } else if (id == R.id.tv_main_watching_goto) {
            PlayHistoryManager.getCacheVideo()?.let {
                PlayHistoryManager.playVideo(requireActivity(), it)
            }
        } else if (id == R.id.ll_lucky) {
            openActivity(NineActivity::class.java)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        homePresenter.detachView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The hidden state is passed on by calling the selected page's onPause or onResume
        // directly.
        if (isHidden) {
            pagerAdapter?.fragments?.getOrNull(selectPosition)?.onPause()
        } else {
            pagerAdapter?.fragments?.getOrNull(selectPosition)?.onResume()
        }
    }

    /**
     * 更新Tab文字颜色
     * @param tab 目标Tab
     * @param selected 是否选中
     */
    private fun updateTabColor(tab: TabLayout.Tab?, selected: Boolean) {
        // Tabs without a custom view have no TextView, so the calls below do nothing.
        val textView = tab?.customView?.findViewById<TextView>(R.id.item_tv)
        if (selected) {
            textView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.red))
        } else {
            textView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_8D8F90))
        }
    }

    /**
     * 增加ViewPager2触摸滑动阈值
     */
    fun ViewPager2.increaseTouchSlop() {
        // Reads the private mRecyclerView and mTouchSlop fields by reflection and triples the
        // slop, so a slop of 8 px becomes 24. Any exception leaves the default slop in place.
        try {
            val recyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
            recyclerViewField.isAccessible = true
            val recyclerView = recyclerViewField.get(this) as RecyclerView
            val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
            touchSlopField.isAccessible = true
            val originalTouchSlop = touchSlopField.get(recyclerView) as Int
            touchSlopField.set(recyclerView, originalTouchSlop * 3) // 增加滑动阈值
        } catch (e: Exception) {
        }
    }

    /**
     * selectPosition starts at -1, meaning no tab is selected; page lookups use getOrNull and so
     * return null for it. setTabIndex lets other code change the shared index.
     */
    companion object {

        // 当前选中的Tab索引
        private var selectPosition = -1

        /**
         * 设置当前选中的Tab索引
         * @param position Tab索引
         */
        fun setTabIndex(position: Int) {
            selectPosition = position
        }
    }
}
