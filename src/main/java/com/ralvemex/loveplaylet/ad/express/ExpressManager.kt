/*
 * Keeps one preloaded feed ad for the locked panel and hands it to the next requester, using a
 * request counter so results of superseded loads do no harm. preload starts a load when the
 * manager is idle, stuck or stale. requestShow either hands over a cached layout at once, or
 * registers its listener and preloads. The load callback then either answers that listener or
 * caches the layout. release cancels pending work and destroys every ad loaded since the previous
 * release. All fields are unsynchronized.
 */
package com.ralvemex.loveplaylet.ad.express

import android.os.SystemClock
import android.view.View
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener
import com.ralvemex.loveplaylet.MintsApplication
import com.ralvemex.loveplaylet.utils.ActivityUtils
import com.ralvemex.loveplaylet.utils.DensityUtils
import com.ralvemex.loveplaylet.utils.LogUtils
import java.util.Stack

/**
 * Feed ad of the player's locked panel. Reset -> Loading (preload, or requestShow with nothing cached)
 * -> LoadSuccess (rendered with no one waiting: cached) -> Reset (handed out, failed or released).
 * A load still Loading after [PRELOAD_TIMEOUT_MS] or a cached ad older than [EXPIRE_MS] is requested anew.
 * Times are SystemClock.elapsedRealtime().
 */
class ExpressManager private constructor() {
    companion object {
        const val PRELOAD_TIMEOUT_MS = 60_000L
        /**
         * 50 minutes in milliseconds: 50 * 60,000 = 3,000,000.
         */
        const val EXPIRE_MS = 50 * 60_000L
        private const val RESET = 0
        private const val LOADING = 1
        private const val LOAD_SUCCESS = 2
        private val shared by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ExpressManager() }

        @JvmStatic
        fun getInstance(): ExpressManager = shared
    }

    private var state = RESET
    /**
     * Time of the last change that age checks use: either the start of a load or its render
     * success.
     */
    private var stateTime = 0L
    /**
     * Incremented by load and by release; each load captures its own value to compare against on
     * arrival.
     */
    private var request = 0 // answers of older requests are dropped
    /**
     * The one screen waiting for the running load. A new requestShow replaces it, so an earlier
     * waiter gets no answer.
     */
    private var listener: ExpressAdListener? = null
    private val layouts = Stack<FrameLayout>() // rendered, not handed out yet
    private val ads = Stack<TTFeedAd>() // every ad since the last release

    fun preload() {
        // The age since stateTime decides whether to retry. A load started 61,000 ms ago exceeds
        // 60,000 and reloads, while a cached ad 40 minutes old (2,400,000 ms) is kept.
        val age = SystemClock.elapsedRealtime() - stateTime
        // Loading within the timeout starts nothing; the running load will answer the listener
        // that requestShow set.
        if (state == RESET || (state == LOADING && age > PRELOAD_TIMEOUT_MS) || (state == LOAD_SUCCESS && age > EXPIRE_MS)) {
            load()
        }
    }

    /** Hands the newest cached layout to loadSuccess now; else waits for a load: renderSuccess or loadFail. */
    fun requestShow(listener: ExpressAdListener?) {
        // A cached layout older than EXPIRE_MS is not handed out. The else branch then calls
        // preload, which reloads because the cache is past expiry.
        if (state == LOAD_SUCCESS && SystemClock.elapsedRealtime() - stateTime <= EXPIRE_MS && layouts.isNotEmpty()) {
            // Handing out returns the state to Reset, so the next preload loads a fresh ad. Any
            // older layouts stay in the stack, and pop takes the newest.
            state = RESET
            this.listener = null
            // The listener field is cleared before the callback, so a requestShow made from inside
            // loadSuccess starts a new wait cleanly.
            listener?.loadSuccess(layouts.pop())
        } else {
            this.listener = listener
            preload()
        }
    }

    fun release() {
        // Bumping request makes any load still in flight destroy its ad on arrival instead of
        // answering.
        request++
        state = RESET
        listener = null
        // Cached layouts are emptied so the ad views no longer sit inside them when the ads are
        // destroyed.
        layouts.forEach { it.removeAllViews() }
        layouts.clear()
        ads.forEach { it.destroy() }
        ads.clear()
    }

    private fun load() {
        // Each load claims a new request number; any later load or release makes this one stale.
        val id = ++request
        state = LOADING
        stateTime = SystemClock.elapsedRealtime()
        loadExpressFeedAd("express_unlock") { ad, layout ->
            if (id != request) {
                ad?.destroy()
                return@loadExpressFeedAd
            }
            val waiting = listener
            // The waiter is taken and cleared before any callback, so each request is answered at
            // most once.
            listener = null
            // Resetting first means a failure leaves the manager ready for the next preload.
            state = RESET
            if (ad == null || layout == null) {
                waiting?.loadFail()
                return@loadExpressFeedAd
            }
            // Every successful ad is tracked for release, whether it goes to the waiter or into
            // the cache.
            ads.push(ad)
            // stateTime now marks render success, which starts the EXPIRE_MS clock for a cached
            // layout.
            stateTime = SystemClock.elapsedRealtime()
            if (waiting != null) {
                // A waiting request gets the layout through renderSuccess rather than loadSuccess,
                // and the state stays Reset.
                waiting.renderSuccess(layout)
            } else {
                layouts.push(layout)
                state = LOAD_SUCCESS
            }
        }
    }
}

/** Loads one express feed ad, renders it and wraps its view in a FrameLayout; done(null, null) on any failure. */
internal fun loadExpressFeedAd(codeId: String, done: (TTFeedAd?, FrameLayout?) -> Unit) {
    val app = MintsApplication.getContext()
    val width = app.resources.displayMetrics.widthPixels
    // Asks for images at screen width with a 16:9 height. A width of 1080 px asks for 1080 x 607,
    // since integer division drops the fraction of 607.5.
    val slot = AdSlot.Builder().setCodeId(codeId).setImageAcceptedSize(width, width * 9 / 16)
        .setMediationAdSlot(MediationAdSlot.Builder().setMuted(true).build()).setAdCount(1).build()
    // The current activity is preferred as the SDK context, with the application context used when
    // none is available.
    val native = TTAdSdk.getAdManager().createAdNative(ActivityUtils.getCurrentActivity() ?: app)
    native.loadFeedAd(slot, object : TTAdNative.FeedAdListener {
        override fun onError(code: Int, message: String?) {
            LogUtils.error("ExpressAd", "$codeId load error $code $message")
            done(null, null)
        }

        override fun onFeedAdLoad(ads: List<TTFeedAd>?) {
            val ad = ads?.firstOrNull()
            // Only an express-rendered ad is accepted; any other ad is destroyed and reported as
            // error -1.
            if (ad == null || !ad.mediationManager.isExpress) {
                ad?.destroy()
                return onError(-1, "no express ad")
            }
            ad.setExpressRenderListener(object : MediationExpressRenderListener {
                override fun onAdClick() {}
                override fun onAdShow() {}
                // A render failure destroys the ad and goes through onError, so done receives
                // (null, null).
                override fun onRenderFail(view: View?, msg: String?, code: Int) {
                    ad.destroy()
                    onError(code, msg)
                }

                override fun onRenderSuccess(view: View?, width: Float, height: Float, isExpress: Boolean) {
                    // A missing ad view is treated as a render failure with code -2, which also
                    // destroys the ad.
                    val adView: View = ad.adView ?: return onRenderFail(view, "no ad view", -2)
                    DensityUtils.removeFromParent(adView)
                    // The ad view is wrapped in a new FrameLayout built on the application
                    // context, giving the managers a container tied to no screen.
                    done(ad, FrameLayout(app).apply { addView(adView) })
                }
            })
            ad.render()
        }
    })
}
