/*
 * Checks that the content SDK starts with the app, then the small rules the screens rely on: the
 * click filter's per-key window, time checks, list chunking, a colored span and time formatting.
 * The last test goes through VideoPresenter, with a view that records its answers, to the backend.
 * It checks that a reward unlocks the next episodes, that the server keeps them, and that one
 * video ad is counted.
 */
package com.ralvemex.loveplaylet

import android.graphics.Color
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import click.ClickFilter
import com.ralvemex.loveplaylet.mvp.model.IndexList
import com.ralvemex.loveplaylet.mvp.model.NineShowBean
import com.ralvemex.loveplaylet.utils.ListChunker
import com.ralvemex.loveplaylet.utils.SpStore
import com.ralvemex.loveplaylet.utils.SpanUtils
import com.ralvemex.loveplaylet.utils.TimeUtils
import com.ralvemex.loveplaylet.video.csj.DpSdkManager
import contract.VideoView
import manager.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import presenter.VideoPresenter
import java.util.Calendar
import java.util.concurrent.TimeUnit

/** The content SDK start and the rules the screens rest on: helpers, then the unlock rule through the presenter. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    @Test
    fun contentSdkStartsWithTheApp() = assertTrue(DpSdkManager.isStarted())

    @Test
    fun clickFilterTimeAndTextRules() {
        // The same key twice within the window is filtered and another key is not; null is never
        // filtered.
        assertFalse(ClickFilter.isFiltered(1)); assertTrue(ClickFilter.isFiltered(1)); assertFalse(ClickFilter.isFiltered(2))
        assertFalse(ClickFilter.isFiltered(null)); assertFalse(ClickFilter.isFiltered(null))
        // At 499 ms the key is still filtered, and at 500 ms it passes.
        ShadowSystemClock.advanceBy(499, TimeUnit.MILLISECONDS)
        assertTrue(ClickFilter.isFiltered(1))
        ShadowSystemClock.advanceBy(1, TimeUnit.MILLISECONDS)
        assertFalse(ClickFilter.isFiltered(1))
        val now = System.currentTimeMillis()
        // With a limit of one minute, 61 s is over and 50 s is not.
        assertTrue(TimeUtils.isOverTime(now - 61_000, 1)); assertFalse(TimeUtils.isOverTime(now - 50_000, 1))
        assertFalse(TimeUtils.isOverTime(0, 50)) // no time recorded (the draw managers' mLastAdTime)
        assertEquals(listOf(listOf(1, 2, 3), listOf(4, 5, 6), listOf(7)), ListChunker.chunk(3, (1..7).toList()))
        // The color covers only the digits: characters 1 to 3.
        val text = SpanUtils().append("第").append("12").setForegroundColor(Color.RED).append("集").create() as Spanned
        val span = text.getSpans(0, text.length, ForegroundColorSpan::class.java).single()
        assertEquals(listOf(1, 3, Color.RED), listOf(text.getSpanStart(span), text.getSpanEnd(span), span.foregroundColor))
        val at = Calendar.getInstance().apply { set(2024, Calendar.MARCH, 5, 7, 8) }.timeInMillis
        assertEquals("2024-03-05 07:08", TimeUtils.formatTime(at))
    }

    private fun login() {
        startBackend()
        var done = false
        // The callback tells when login has finished.
        UserManager.getInstance().login { done = true }
        waitUntil { done }
    }

    @Test
    fun rewardUnlocksNextEpisodesAndCountsTheAd() {
        login()
        val v = Video()
        val p = VideoPresenter().apply { attachView(v) }
        p.loadVideoIndex("101"); waitUntil { v.index != null }
        val open = v.index!!.list.size
        val give = v.index!!.vedioMsg.adGiveVedioNum
        p.reportReward(hashMapOf("vedioId" to 101, "transId" to "r1")); waitUntil { v.more != null }
        // Worked: with three open episodes and three given, the reward returns episodes 4, 5 and
        // 6.
        assertEquals((open + 1..open + give).toList(), v.more!!.list.map { it.vedioIndex })
        // Cleared so the wait sees the new answer rather than the old one.
        v.index = null
        p.loadVideoIndex("101"); waitUntil { v.index != null }
        assertEquals(open + give, v.index!!.list.size)
        // The reward counts exactly one video ad.
        assertEquals(1, SpStore.store().getInt("VEDIO_AD_COUNT", 0))
    }

    /**
     * Records the last answers; onCollected is not overridden, so VideoView has to supply a body
     * for it.
     */
    private class Video : VideoView {
        var index: IndexList? = null
        var more: IndexList? = null
        override fun onIndexLoaded(index: IndexList) { this.index = index }
        override fun onMoreEpisodesLoaded(index: IndexList) { more = index }
        override fun onLuckyInfo(data: NineShowBean) {}
    }
}
