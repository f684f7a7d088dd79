/*
 * Keeps a Draw feed ad ready ahead of need. preload() moves mLoadState to Loading and asks the ad
 * SDK for one ad. The SDK callbacks render the template ad and push its view, wrapped in a
 * FrameLayout, onto mLayouts, with the ad object on mFeedAds. requestShow() hands the newest
 * layout to an ExpressAdListener and returns the state to Reset, so each load serves one show. A
 * request made while Loading is parked in adListener and answered from the error, empty-result,
 * render-failure or render-success callback, each of which calls requestShow() again.
 */
package com.ralvemex.loveplaylet.ad.draw

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTDrawFeedAd
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener
import com.ralvemex.loveplaylet.MintsApplication
import com.ralvemex.loveplaylet.ad.express.ExpressAdListener
import com.ralvemex.loveplaylet.utils.ActivityUtils
import com.ralvemex.loveplaylet.utils.DensityUtils
import com.ralvemex.loveplaylet.utils.LogUtils
import com.ralvemex.loveplaylet.utils.TimeUtils
import java.util.Stack
import kotlin.LazyThreadSafetyMode

/**
 * Draw信息流广告管理器，负责广告的加载、展示和生命周期管理
 */
class DrawExpressManager {
    companion object {
        /**
         * Built on the first getInstance() call; the SYNCHRONIZED lazy makes concurrent first
         * calls share one instance and therefore one load state.
         */
        private val lazyInstance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DrawExpressManager() }

        fun getInstance(): DrawExpressManager {
            return lazyInstance
        }
    }

    // 上次广告显示时间
    private var lastShownTime: Long = 0
    // 是否已经显示过广告
    private var hasShown = false

    /**
     * 已加载成功但缓存为空时，重置状态
     */
    private fun resetState() {
        // Called from canShow() and release(). A LoadSuccess state with either stack empty, for
        // example right after release() cleared them, falls back to Reset so the next preload()
        // issues a new load.
        if (mLoadState == LoadSuccess && (mLayouts.isEmpty() || mFeedAds.isEmpty())) {
            mLoadState = Reset
            hasShown = true
            lastShownTime = System.currentTimeMillis()
        }
    }

    // 广告加载状态
    /**
     * 加载状态：加载成功
     */
    private val LoadSuccess = 2

    /**
     * 加载状态：加载中
     */
    private val Loading = 1

    /**
     * 加载状态：初始值
     */
    private val Reset = 0

    private var mLastAdTime = 0L // 上一次广告展示时间
    private var mPreloadTime = 0L // 上一次广告预加载时间
    /**
     * Reset→Loading in preload(), Loading→LoadSuccess on render success, and back to Reset on load
     * error, an empty result, a render failure, or any show attempt.
     */
    private var mLoadState = Reset // 状态

    /**
     * Holds at most one waiting listener. A second requestShow() during Loading replaces the
     * first, and the first is then never answered.
     */
    private var adListener: ExpressAdListener? = null // 加载中请求展示的监听，加载结束时应答

    /**
     * Assigned in loadFeedAd() before each request and read as the slot code id and in log lines.
     */
    private var TYPE_ID = "" // 代码位id

    /**
     * Both stacks are pushed together in onRenderSuccess, trimmed to the shown ad together in
     * requestShow() and emptied together in release().
     */
    private var mLayouts = Stack<FrameLayout>() // 存放广告视图的布局
    /**
     * add() appends, so index 0 holds the oldest pair; this is why requestShow() trims from index
     * 0.
     */
    private var mFeedAds = Stack<TTFeedAd>() // 与 mLayouts 对应的广告对象

    private var spareA = ""
    private var spareB = ""
    private var spareC = ""

    /**
     * 释放广告资源
     */
    fun release() {
        spareA = ""
        spareB = ""
        spareC = ""
        // Each layout is emptied before the stack is cleared, so a layout already handed out
        // through loadSuccess loses its ad view as well.
        for (layout in mLayouts) {
            layout.removeAllViews()
        }
        mLayouts.clear()
        for (mFeedAd in mFeedAds) {
            mFeedAd.destroy()
        }
        mFeedAds.clear()
        // Must run after both stacks are cleared so that a LoadSuccess state sees them empty and
        // drops to Reset; the parked listener is then discarded without an answer.
        resetState()
        adListener = null
    }

    /**
     * 加载Draw信息流广告
     */
    private fun loadFeedAd() {
        TYPE_ID = "102459443"
        // A native loader is created for each load, using whatever activity ActivityUtils reports
        // as current at that moment.
        val mTTAdNative = TTAdSdk.getAdManager().createAdNative(ActivityUtils.getCurrentActivity())
        // 加载Draw信息流广告，代码位 102459443
        mTTAdNative.loadDrawFeedAd(
            AdSlot.Builder()
                .setCodeId(TYPE_ID)
                .setImageAcceptedSize(
                    DensityUtils.getScreenWidth(MintsApplication.getContext()),
                    DensityUtils.getScreenHeight(MintsApplication.getContext())
                )
                .setMediationAdSlot(
                    MediationAdSlot.Builder() // 静音播放
                        .setMuted(true)
                        .build()
                )
                .setAdCount(1)
                .build(),
            object : TTAdNative.DrawFeedAdListener {
                override fun onError(code: Int, message: String?) {
                    LogUtils.error(
                        DrawExpressLogger.getTag(),
                        "gromore draw信息流-->" + " 3、load feed ad error : " + code + ", " + message
                    )
                    // With the state at Reset, the parked listener's requestShow() call takes the
                    // failure branch and receives loadFail.
                    mLoadState = Reset
                    adListener?.let { requestShow(it) }
                }

                //信息流广告加载出来后，直接render即可
                override fun onDrawFeedAdLoad(ads: List<TTDrawFeedAd>?) {
                    LogUtils.info(
                        DrawExpressLogger.getTag(),
                        "gromore draw信息流-->" + " 3、Gromore  onAdLoaded   expressId=" + TYPE_ID + " "
                    )
                    // A null list returns with mLoadState still Loading and any parked listener
                    // still waiting; preload() starts over only once its preload time check
                    // passes.
                    if (ads == null) {
                        return
                    }
                    // An empty list is handled like an error: the state returns to Reset and a
                    // parked listener gets loadFail through requestShow().
                    if (ads.isEmpty()) {
                        mLoadState = Reset
                        adListener?.let { requestShow(it) }
                        return
                    }
                    // Only the first ad is used, matching the single ad requested with
                    // setAdCount(1).
                    val ad: TTFeedAd = ads[0]
                    //要先配置监听再render
                    checkAndRender(ad)
                }
            })
    }

    private fun checkAndRender(ad: TTFeedAd?) {
        // A non-template ad is neither rendered nor stored, so mLoadState stays Loading and any
        // parked listener keeps waiting.
        if (ad != null && ad.mediationManager.isExpress) { // 仅渲染模板广告
            renderAd(ad)
        }
    }

    private fun renderAd(ad: TTFeedAd) {
        ad.setExpressRenderListener(object : MediationExpressRenderListener {
            override fun onAdClick() {
                LogUtils.info(DrawExpressLogger.getTag(), "onAdClick")
            }

            override fun onAdShow() {
                Log.i(DrawExpressLogger.getTag(), "onAdShow")
                // Only logs; the ad being shown does not change the load state or the stacks.
                Log.i(DrawExpressLogger.getTag(), "ad mediaExtraInfo " + ad.mediaExtraInfo)
            }

            // A render failure returns to Reset and answers a waiting request with loadFail.
            override fun onRenderFail(view: View?, msg: String?, code: Int) {
                mLoadState = Reset
                adListener?.let { requestShow(it) }
                LogUtils.error(
                    DrawExpressLogger.getTag(),
                    "gromore信息流-->" + " 5、展示广告时失败了，onRenderFail msg=" + msg + " code=" + code + " "
                )
            }

            override fun onRenderSuccess(
                view: View?,
                width: Float,
                height: Float,
                isExpress: Boolean
            ) {
                LogUtils.info(
                    DrawExpressLogger.getTag(),
                    "gromore draw信息流-->" + " 3、Gromore  onRenderSuccess   expressId=" + TYPE_ID + " "
                )
                Log.i(DrawExpressLogger.getTag(), "onRenderSuccess")
                // Set before the parked listener is answered below, so that requestShow() takes
                // the success branch when the time check also passes.
                mLoadState = LoadSuccess
                //广告view先从原父布局移除，再放入新建的layout，避免 If a View already has a parent, it should not be attached to a layout again
                val expressView: View? = ad.adView
                // Only a non-null adView is wrapped and pushed, but the state becomes LoadSuccess
                // either way.
                if (expressView != null) {
                    DensityUtils.removeFromParent(expressView)
                    // Each ad gets its own FrameLayout built on the application context, and
                    // listeners receive this layout, not the raw ad view.
                    val layout = FrameLayout(
                        MintsApplication.getContext()
                    )
                    layout.addView(expressView)
                    // The layout and its ad are pushed in the same step, so equal indices in both
                    // stacks refer to the same ad.
                    mLayouts.add(layout)
                    mFeedAds.add(ad)
                }
                // A request made while loading is answered now, as requestShow() answers it.
                adListener?.let { requestShow(it) }
            }
        })
        // render() reports back through onRenderSuccess or onRenderFail set above; nothing is
        // stored until one of them runs.
        ad.render()
    }

    /**
     * 是否可以展示广告
     */
    fun canShow(): Boolean {
        // Runs first so that a LoadSuccess state with empty stacks reports false instead of true.
        resetState()
        val adOverTime = TimeUtils //判断 mLastAdTime 是否已超时
            .isOverTime(mLastAdTime,50)
        return mLoadState == LoadSuccess && !adOverTime
    }

    /**
     * 请求展示广告
     */
    fun requestShow(listener: ExpressAdListener?) {
        val adOverTime = TimeUtils //判断 mLastAdTime 是否已超时
            .isOverTime(mLastAdTime, 50)
        // While loading, the listener is stored and neither loadSuccess nor loadFail is called
        // now; the load's outcome answers it.
        if (mLoadState == Loading) { //广告正在加载中，先保存监听
            this.adListener = listener
            LogUtils.info(
                DrawExpressLogger.getTag(),
                "gromore draw信息流-->" + " 3.9、广告加载中 LoadSuccess = " + mLoadState
            )
            return
        }
        // Clears the parked listener before answering. When a load callback makes this call, the
        // argument is that same parked listener, so it is answered exactly once.
        adListener = null
        // Example: after one load and render, the state is LoadSuccess with one layout, so this
        // branch sets Reset, keeps that single layout and passes it to loadSuccess.
        if (mLoadState == LoadSuccess && !adOverTime) {
            LogUtils.info(
                DrawExpressLogger.getTag(), "gromore draw信息流-->" + " 4、展示广告" +
                        " LoadSuccess=" + mLoadState + " isOversped=" + adOverTime
            )
            //重置为初始值
            hasShown = true
            lastShownTime = System.currentTimeMillis()
            // Each show consumes the load, so canShow() turns false and the next preload() starts
            // a new request.
            mLoadState = Reset
            // With an empty stack the listener gets loadFail.
            if (mLayouts.size > 0) {
                // 之前展示或未展示的旧广告不再使用，移除视图并销毁
                while (mLayouts.size > 1) {
                    // Example: stacks holding A, B and C lose A and then B, and C is shown. C
                    // stays in the stacks until a later show or release() removes it.
                    mLayouts.removeAt(0).removeAllViews()
                    mFeedAds.removeAt(0).destroy()
                }
                listener?.loadSuccess(mLayouts.lastElement()) //展示的是最新的一条广告
            } else {
                listener?.loadFail()
            }
        } else {
            // Reached when the state is Reset, or when the mLastAdTime check reports over time; a
            // LoadSuccess state is discarded in that second case.
            LogUtils.error(
                DrawExpressLogger.getTag(), "gromore draw信息流-->" +
                        " 5、展示广告时失败了，广告可能超时45分钟" + "  onError  "
            )
            mLoadState = Reset
            listener?.loadFail()
        }
    }

    /**
     * 广告预加载方法
     * 状态为初始值、上次广告已超时，或加载中且预加载已超时时，重新加载
     */
    fun preload() {
        // Uses a limit of 50 for the last-ad time and 1 for the preload time, both as TimeUtils
        // judges them.
        val adOverTime = TimeUtils
            .isOverTime(mLastAdTime, 50) //判断 mLastAdTime 是否已超时
        val preloadOverTime = TimeUtils
            .isOverTime(mPreloadTime, 1) //判断预加载是否已超时
        LogUtils.info(
            DrawExpressLogger.getTag(), "gromore draw信息流-->" + " 1、进入预加载 " +
                    "isLoadSuccess=" + mLoadState + " isOversped=" + adOverTime + " isPreingOversped=" + preloadOverTime
        )
        // 1、初始值时必须加载
        // 2、上次广告已超时时加载
        // 3、如果是加载中还需要判断预加载是否已超时
        if (mLoadState == Reset
            || (mLastAdTime > 0 && adOverTime)
            || (mPreloadTime > 0 && preloadOverTime && mLoadState == Loading)
        ) {
            // Examples: a call in Reset always loads. A call while Loading reloads only if
            // mPreloadTime is set and its check passes. A call in LoadSuccess loads only when
            // mLastAdTime is set and over its limit. Otherwise nothing happens.
            LogUtils.info(DrawExpressLogger.getTag(), "gromore draw信息流-->" + " 2、执行预加载去了=" + mLoadState)
            // Stamped before the request so that the stuck-load rule above measures from this
            // attempt.
            mPreloadTime = System.currentTimeMillis()
            // Set before loadFeedAd() so a show request that arrives before any callback is parked
            // in adListener.
            mLoadState = Loading
            loadFeedAd()
        }
    }
}
