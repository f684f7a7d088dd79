/*
 * Tests ad caching and callback order with Robolectric. Each test starts from released manager
 * singletons and a clock an hour in. The main looper is paused, so a load a manager posts runs
 * only at idle(), and pending() shows whether a call queued one. The draw managers are checked for
 * one load at a time, a retry after a minute, one-time hand-over of cached ads, and release. The
 * express managers are checked for answering each request once, and AdManager for its reward
 * callback order and cache flag.
 */
package com.ralvemex.loveplaylet

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import com.ralvemex.loveplaylet.ad.AdCallback
import com.ralvemex.loveplaylet.ad.AdLoader
import com.ralvemex.loveplaylet.ad.AdManager
import com.ralvemex.loveplaylet.ad.draw.DrawExpressManager
import com.ralvemex.loveplaylet.ad.draw.HomeDrawExpressManager
import com.ralvemex.loveplaylet.ad.express.ExpressAdListener
import com.ralvemex.loveplaylet.ad.express.ExpressManager
import com.ralvemex.loveplaylet.ad.express.MainExpressManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPausedMessageQueue
import org.robolectric.shadows.ShadowSystemClock
import java.util.concurrent.TimeUnit

/** Ads. The draw managers time with System.currentTimeMillis: instrumented here so Robolectric's clock drives it. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.ralvemex.loveplaylet.utils", "com.ralvemex.loveplaylet.ad.draw"])
class AdsTest {
    /**
     * Records callback names in order and the last layout handed over, and returns true for every
     * render.
     */
    private class Rec : ExpressAdListener {
        val got = ArrayList<String>()
        var layout: FrameLayout? = null
        override fun loadSuccess(layout: FrameLayout?) { got += "load"; this.layout = layout }
        override fun renderSuccess(layout: FrameLayout?): Boolean { got += "render"; this.layout = layout; return true }
        override fun loadFail() { got += "fail" }
    }

    /**
     * Holds one manager's four operations, so the same script runs over both draw managers.
     */
    private class M(val preload: () -> Unit, val show: (ExpressAdListener?) -> Unit, val canShow: () -> Boolean, val release: () -> Unit)

    private fun idle() = ShadowLooper.idleMainLooper()
    /**
     * The number of messages waiting in the paused main queue; a rise after preload means a load
     * was posted.
     */
    private fun pending() = (shadowOf(Looper.getMainLooper().queue) as ShadowPausedMessageQueue).internalGetSize()

    @Before
    fun setUp() {
        /**
         * The managers are singletons, so any state left by another test is dropped first.
         */
        DrawExpressManager.getInstance().release(); HomeDrawExpressManager.getInstance().release()
        ExpressManager.getInstance().release(); MainExpressManager.instance().release()
        ShadowSystemClock.advanceBy(1, TimeUnit.HOURS) // a wall clock well past 0
    }

    @Test
    fun drawManagersPreloadShowTimeOutAndRelease() {
        val d = DrawExpressManager.getInstance()
        val h = HomeDrawExpressManager.getInstance()
        for (m in listOf(M(d::preload, d::requestShow, d::canShow, d::release), M(h::preload, h::requestShow, h::canShow, h::release))) {
            val rec = Rec()
            // With nothing cached or loading, show answers at once with "fail".
            m.show(rec) // nothing ready
            m.preload()
            val n = pending()
            m.show(rec); m.preload() // Loading: the listener is kept, no second load
            // The second show waited instead of failing, and the second preload queued nothing;
            // nothing can be shown while a load is running.
            assertEquals(listOf("fail"), rec.got); assertEquals(n, pending()); assertFalse(m.canShow())
            ShadowSystemClock.advanceBy(61, TimeUnit.SECONDS)
            m.preload() // a load older than a minute is requested again
            assertEquals(n + 1, pending())
            idle()
            assertEquals(listOf("fail", "load"), rec.got) // the kept listener gets the first ad rendered
            val first = rec.layout!!
            // idle() ran both loads: the first went to the waiting listener, and the second stays
            // cached.
            assertTrue(m.canShow())
            m.show(rec)
            // The cached ad is handed over at once as another "load", in a layout with one child,
            // and nothing stays cached.
            assertEquals(listOf("fail", "load", "load"), rec.got); assertEquals(1, rec.layout!!.childCount); assertFalse(m.canShow())
            assertEquals(0, first.childCount) // the ad shown before is let go
            m.show(rec)
            // The cache is now empty, so the next show fails at once.
            assertEquals("fail", rec.got.last())
            m.preload(); idle(); m.release()
            assertEquals(0, rec.layout!!.childCount) // release empties every cached layout
            assertFalse(m.canShow())
            val before = pending()
            m.preload()
            // release also ends the loading state, so a new preload queues a load without waiting
            // a minute.
            assertEquals(before + 1, pending())
        }
    }

    @Test
    fun expressManagersAnswerEachRequestOnce() {
        val em = ExpressManager.getInstance()
        val a = Rec()
        em.requestShow(a); idle()
        assertEquals(listOf("render"), a.got) // nothing cached: rendered for the waiting request
        // idle() lets the preload finish first, so requestShow is served from the cache without
        // another idle.
        em.preload(); idle(); em.requestShow(a)
        assertEquals(listOf("render", "load"), a.got) // cached: handed over at once
        // The request is left waiting, and release runs before the loader gets a turn.
        em.requestShow(a); em.release(); idle()
        assertEquals(2, a.got.size) // release drops the waiting request
        val mm = MainExpressManager.instance()
        val b = Rec()
        val c = Rec()
        mm.addListener(b); idle()
        // A listener added with nothing ready gets a render at idle, and its layout holds one
        // child.
        assertEquals(listOf("render"), b.got); assertEquals(1, b.layout!!.childCount)
        mm.addListener(c); mm.release(); idle()
        // The manager was released before idle(), so c hears nothing.
        assertTrue(c.got.isEmpty())
    }

    @Test
    fun rewardedShowReportsInOrderAndInterstitialCoversActivity() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val got = ArrayList<String>()
        var data: HashMap<String, Any>? = null
        val cb = object : AdCallback {
            override fun onAdShown() { got += "shown" }
            override fun onRewardVerify(d: HashMap<String, Any>?) { got += "reward"; data = d }
            override fun onAdClosed() { got += "closed" }
        }
        AdManager.getInstance().showWithCarrier(activity, "t", cb); idle()
        assertEquals(listOf("shown", "reward", "closed"), got)
        // The first show loaded a fresh ad, so fromCache is false, and carrierType echoes the "t"
        // passed in.
        assertEquals(listOf("t", false), listOf(data!!["carrierType"], data!!["fromCache"]))
        // Preloads "t", so the next show comes from the cache.
        AdLoader.loadAd(activity, "t", null) // a null callback still loads
        AdManager.getInstance().showWithCarrier(activity, "t", cb); idle()
        assertEquals(true, data!!["fromCache"])
        AdManager.getInstance().show(activity)
        // The interstitial is added to the window at once, without idle(); the check looks for its
        // label text in the decor view.
        assertTrue(shownTexts(activity.window.decorView).contains("广告"))
    }
}
