/*
 * Opens the episode player TxVideoActivity, the recommend player NewTxVideoActivity and the
 * recommend feed in MainActivity under Robolectric, with the backend started and a user logged in
 * before every test. Each player gets its drama as JSON in VEDIO_BEAN. The tests then drive it
 * through page views taken from the player's inner RecyclerView, the episode chooser dialog and
 * clicks. They check both the on-screen data and what the backend stored, read through api.
 * Started activities are drained by opened, and idling the main looper advances playback time and
 * delayed work.
 */
package com.ralvemex.loveplaylet

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.Gson
import com.ralvemex.loveplaylet.ad.AdCallback
import com.ralvemex.loveplaylet.ad.AdManager
import com.ralvemex.loveplaylet.mvp.model.BannerList
import com.ralvemex.loveplaylet.mvp.model.IndexList
import com.ralvemex.loveplaylet.mvp.model.VedioBean
import com.ralvemex.loveplaylet.mvp.model.VipBean
import com.ralvemex.loveplaylet.ui.activitys.MainActivity
import com.ralvemex.loveplaylet.ui.activitys.NineActivity
import com.ralvemex.loveplaylet.ui.activitys.VipActivity
import com.ralvemex.loveplaylet.ui.widgets.VipCountDialog
import com.ralvemex.loveplaylet.video.tx.RecommendVideoView
import com.ralvemex.loveplaylet.video.tx.SuperShortVideoView
import com.ralvemex.loveplaylet.video.tx.TxVideoActivity
import com.ralvemex.loveplaylet.video.tx.newrecommend.NewSuperShortVideoView
import com.ralvemex.loveplaylet.video.tx.newrecommend.NewTxVideoActivity
import manager.PlayHistoryManager
import manager.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import pay.PayService
import presenter.Api
import presenter.VipPresenter
import java.util.concurrent.TimeUnit.MILLISECONDS

/** The episode player, the recommend player and the recommend feed against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {

    @Before
    fun login() {
        // The wait for a token matters because every player request below needs a logged-in user.
        startBackend()
        UserManager.getInstance().login(null)
        waitUntil { UserManager.getInstance().token != null }
    }

    @Test
    fun episodePlayerPlaysOnUnlocksByRewardAndCloses() {
        val a = open(TxVideoActivity::class.java, drama(101))
        val v = a.findViewById<SuperShortVideoView>(R.id.super_short_video_view)
        waitUntil { v.getData().size == 4 } // episodes 1-3 and the locked panel
        assertNull(ShadowDialog.getLatestDialog())
        ShadowLooper.idleMainLooper(1500, MILLISECONDS) // episode 1 ends: episode 2, inside tipMaxIndex 5
        // History is saved locally when an episode starts, so it holds seeIndex 2 as episode 2
        // begins.
        assertEquals(2, PlayHistoryManager.getCacheVideo()!!.seeIndex)
        assertTrue(ShadowDialog.getLatestDialog() is VipCountDialog && ShadowDialog.getLatestDialog().isShowing)
        waitUntil { v.getCurrentPosition() == 3 && seen(101) == 3 } // on to the locked panel; history on the server
        assertEquals(2, ShadowDialog.getShownDialogs().count { it is VipCountDialog }) // episodes 2 and 3

        // Position 3 holds the locked panel: its VIP button opens VipActivity, and its unlock
        // button shows a rewarded ad.
        val block = page(v, 3)
        block.findViewById<View>(R.id.vip).performClick()
        val vip = opened(a, VipActivity::class.java)
        // The pair lets one assertion check both extras: the drama id and its third id.
        assertEquals("101" to "t101", vip.getStringExtra("VEDIO_ID") to vip.getStringExtra("THIRD_ID"))
        block.findViewById<View>(R.id.txt_unlock).performClick()
        waitUntil { v.getData().size == 8 } // adGiveVedioNum 3 more, a draw-ad page after the 4th
        // Worked: four episodes of type 1, the draw-ad page of type 3, episodes 5 and 6, and a new
        // locked panel of type 2 make eight entries.
        assertEquals(listOf(1, 1, 1, 1, 3, 1, 1, 2), v.getData().map { it.itemType })
        assertFalse(cachedAd(a)) // the shown ad loaded no second one
        // The current page is episode 4, the first one unlocked by the reward.
        assertEquals(4, v.getData()[v.getCurrentPosition()].video!!.vedioIndex)
        // The server now lists six open episodes: the first three plus the three given.
        assertEquals(6, api("drama/index", IndexList::class.java, "vedioId" to 101).list.size)

        a.findViewById<View>(R.id.close_iv).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun episodeChooserLuckyEntryAndCollect() {
        val a = open(TxVideoActivity::class.java, drama(101))
        val v = a.findViewById<SuperShortVideoView>(R.id.super_short_video_view)
        waitUntil { v.getData().size == 4 }
        // Episode 7 is still locked, so the chooser lands on the panel at position 3.
        choose(a, 7) // locked: the panel
        assertEquals(3, v.getCurrentPosition())
        // 600 ms clears the 500 ms click filter, so the next choice is not dropped.
        ShadowLooper.idleMainLooper(600, MILLISECONDS)
        choose(a, 2)
        assertEquals(1, v.getCurrentPosition())
        val lucky = a.findViewById<View>(R.id.ll_lucky)
        assertTrue(lucky.isShown && shownTexts(lucky).contains("0/5"))
        lucky.performClick()
        opened(a, NineActivity::class.java)

        // The like button on the playing page collects the drama on the server.
        page(v, 1).findViewById<View>(R.id.ll_like).performClick()
        waitUntil { follows() == listOf(101) }
        // Reopened, the drama comes back collected: the same tap cancels.
        val b = open(TxVideoActivity::class.java, drama(101)).findViewById<SuperShortVideoView>(R.id.super_short_video_view)
        waitUntil { b.getData().size == 4 }
        page(b, 0).findViewById<View>(R.id.ll_like).performClick()
        waitUntil { follows().isEmpty() }
    }

    @Test
    fun nextEpisodeIsCappedAtTheUnlocked() {
        val bean = drama(101).apply { vedioTotal = 12; unlockIndex = 3; recommendIndex = 3 }
        // true sets VEDIO_NEXT, so the player is asked for the episode after recommendIndex.
        val v = open(TxVideoActivity::class.java, bean, true).findViewById<SuperShortVideoView>(R.id.super_short_video_view)
        waitUntil { v.getData().size == 4 }
        assertEquals(2, v.getCurrentPosition()) // episode 3, not 4
    }

    @Test
    fun recommendPlayerUnlocksAnAdEpisodeAndOffersVipForPaid() {
        val a = open(NewTxVideoActivity::class.java, drama(108))
        val v = a.findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view)
        // Drama 108 comes with all twelve entries at once; the locked ones stay as panels.
        waitUntil { v.getData().size == 12 }
        waitUntil { v.getCurrentPosition() == 3 } // episodes 1-3 play through to the locked 4th ("ad")
        val saved = PlayHistoryManager.getCacheVideo()!!
        // The saved history marks the drama as one from the recommend player.
        assertTrue(saved.seeIndex == 3 && saved.isRecommendVedio)
        val block = page(v, 3)
        // The panel for an ad-locked episode hides the VIP button.
        assertEquals(View.GONE, block.findViewById<View>(R.id.vip).visibility)
        block.findViewById<View>(R.id.txt_unlock).performClick()
        // The panel becomes a playable entry of type 1, and history moves on to episode 4.
        waitUntil { v.getData()[3].itemType == 1 && PlayHistoryManager.getCacheVideo()!!.seeIndex == 4 } // plays
        // On the server, episode 4 (list index 3) is now free and its progress is stored.
        waitUntil { api("drama/index", IndexList::class.java, "vedioId" to 108).list[3].dos == "free" && seen(108) == 4 }
        assertFalse(cachedAd(a)) // the shown ad loaded no second one

        choose(a, 10) // "pay"
        assertEquals(9, v.getCurrentPosition())
        val paid = page(v, 9)
        // A pay-locked panel offers VIP only, with no unlock by ad.
        assertEquals(View.GONE, paid.findViewById<View>(R.id.txt_unlock).visibility)
        paid.findViewById<View>(R.id.vip).performClick()
        assertEquals("108", opened(a, VipActivity::class.java).getStringExtra("VEDIO_ID"))
    }

    @Test
    fun recommendFeedOpensNextEpisodeCollectsAndLoadsMore() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { a.supportFragmentManager.fragments.isNotEmpty() } // logged in, home shown
        a.findViewById<View>(R.id.tv_main_tab_recommend).performClick()
        lateinit var v: RecommendVideoView
        waitUntil { a.findViewById<RecommendVideoView>(R.id.recommend_view)?.also { v = it }?.data?.size == 3 }
        // Drains every intent started during launch, so the checks below see only later starts.
        while (shadowOf(a).nextStartedActivity != null) continue
        ShadowLooper.idleMainLooper(1500, MILLISECONDS) // the first drama's video ends
        val end = opened(a, TxVideoActivity::class.java)
        assertEquals(101, bean(end).vedioId)
        // VEDIO_NEXT true marks a start caused by the video ending, not by a tap.
        assertTrue(end.getBooleanExtra("VEDIO_NEXT", false))

        page(v, 0).findViewById<View>(R.id.ll_bottom).performClick()
        val tap = opened(a, TxVideoActivity::class.java)
        // Opening the tapped intent shows where the player lands.
        val player = Robolectric.buildActivity(TxVideoActivity::class.java, tap).setup().get()
            .findViewById<SuperShortVideoView>(R.id.super_short_video_view)
        waitUntil { player.getData().isNotEmpty() }
        assertEquals(1, player.getCurrentPosition()) // recommendIndex 1: the player opens episode 2

        // The same button collects and then uncollects, and the server list follows each tap.
        val collect = page(v, 0).findViewById<View>(R.id.ll_collect)
        collect.performClick()
        waitUntil { follows() == listOf(101) }
        collect.performClick()
        waitUntil { follows().isEmpty() }

        (v.getChildAt(0) as ViewPager2).currentItem = 2 // the last page asks for more
        // Worked: 101 to 103 plus four new entries, 104, an ad entry and 105 and 106, make seven.
        waitUntil { v.data.size == 7 }
        // The draw-ad entry carries no video, so its id reads as null.
        assertEquals(listOf(101, 102, 103, 104, null, 105, 106), v.data.map { it.video?.vedioId })
        (v.getChildAt(0) as ViewPager2).currentItem = 4
        waitUntil { page(v, 4).findViewById<ViewGroup>(R.id.express_container).childCount > 0 } // a draw ad
    }

    @Test
    fun recommendFeedAnswerWithoutItsViewIsDropped() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { a.supportFragmentManager.fragments.isNotEmpty() }
        a.findViewById<View>(R.id.tv_main_tab_recommend).performClick()
        // The feed answers while the page has no view; attached again, the page loads anew.
        val f = a.supportFragmentManager.findFragmentByTag("main_tab_1")!!
        // Detaching removes the page's view while the feed request may still be open.
        a.supportFragmentManager.beginTransaction().detach(f).commitNow()
        idleAWhile()
        a.supportFragmentManager.beginTransaction().attach(f).commitNow()
        // After reattaching, the page requests the feed again and fills three entries.
        waitUntil { a.findViewById<RecommendVideoView>(R.id.recommend_view).data.size == 3 }
    }

    @Test
    fun playersReloadOnceForANewVip() {
        // Both players are open at once to show that each reloads on its own.
        val c = Robolectric.buildActivity(TxVideoActivity::class.java, intent(TxVideoActivity::class.java, drama(101))).setup()
        val n = Robolectric.buildActivity(NewTxVideoActivity::class.java, intent(NewTxVideoActivity::class.java, drama(108))).setup()
        val v = c.get().findViewById<SuperShortVideoView>(R.id.super_short_video_view)
        val w = n.get().findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view)
        waitUntil { v.getData().size == 4 && w.getData().size == 12 }
        PayService.setAnswerPaid(true)
        // The finally block turns paid answers off even if the wait fails, so later tests stay
        // free of VIP purchases.
        try {
            VipPresenter().buy(c.get(), VipBean.ListBean().apply { id = 1 })
            waitUntil { UserManager.getInstance().isVip }
        } finally {
            PayService.setAnswerPaid(false)
        }
        // Resume is where each player notices the new VIP state.
        c.pause().resume(); n.pause().resume()
        waitUntil { v.getData().size == 12 && w.getData().all { it.itemType == 1 } } // reloaded: all open
        // Kept by identity, so a second reload would show as a different object.
        val kept = listOf(v.getData()[0], w.getData()[0])
        c.pause().resume(); n.pause().resume()
        idleAWhile()
        kept.zip(listOf(v.getData()[0], w.getData()[0])).forEach { assertSame(it.first, it.second) } // not again
    }

    @Test
    fun recommendPlayerLoggedOutOffersVipAndTakesAShorterList() {
        // An empty Info logs the user out.
        UserManager.getInstance().update(UserManager.Info()) // logged out
        val a = open(NewTxVideoActivity::class.java, drama(108))
        val v = a.findViewById<NewSuperShortVideoView>(R.id.new_super_short_video_view)
        waitUntil { v.getData().size == 12 }
        choose(a, 10) // "pay"
        page(v, 9).findViewById<View>(R.id.vip).performClick()
        assertEquals("108", opened(a, VipActivity::class.java).getStringExtra("VEDIO_ID"))
        v.seekTo(2)
        // Waits until page 2 is bound before the list shrinks under it.
        page(v, 2)
        // With only two rows left, position 2 no longer exists, and the player falls back to 0.
        v.bindData(null, v.getData().take(2), 0) // the row of episode 3 leaves a shorter list
        idleAWhile()
        assertEquals(0, v.getCurrentPosition())
    }

    /**
     * Twenty rounds of a 20 ms real sleep and 50 ms of looper time let background answers arrive
     * and their posts run on the main thread.
     */
    private fun idleAWhile() = repeat(20) { Thread.sleep(20); ShadowLooper.idleMainLooper(50, MILLISECONDS) }

    /** Shows a rewarded ad of slot "1"; true when it used one loaded earlier. */
    private fun cachedAd(a: Activity): Boolean {
        var cached: Any? = null
        AdManager.getInstance().showWithCarrier(a, "1", object : AdCallback {
            override fun onAdShown() {}
            // Reward data must carry fromCache; anything other than true, false included, makes
            // the method return false.
            override fun onRewardVerify(data: HashMap<String, Any>?) { cached = data!!["fromCache"] }
            override fun onAdClosed() {}
        })
        waitUntil { cached != null }
        return cached == true
    }

    private fun drama(id: Int) = VedioBean().apply { vedioId = id }

    private fun open(cls: Class<out Activity>, bean: VedioBean, next: Boolean = false): Activity =
        Robolectric.buildActivity(cls, intent(cls, bean, next)).setup().get()

    /**
     * Sends the drama as JSON under VEDIO_BEAN, with VEDIO_NEXT for opening the episode that
     * follows.
     */
    private fun intent(cls: Class<*>, bean: VedioBean, next: Boolean = false) = Intent(ApplicationProvider.getApplicationContext(), cls)
        .putExtra("VEDIO_BEAN", Gson().toJson(bean)).putExtra("VEDIO_NEXT", next)

    private fun bean(i: Intent) = Gson().fromJson(i.getStringExtra("VEDIO_BEAN"), VedioBean::class.java)

    /** The shown page [pos] of a player's pager. */
    private fun page(v: View, pos: Int): View {
        // The player's first child is the pager, and a ViewPager2's first child is its internal
        // RecyclerView of pages.
        val list = ((v as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0) as RecyclerView
        waitUntil { list.findViewHolderForAdapterPosition(pos) != null }
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** Opens the episode chooser and taps [episode]. */
    private fun choose(a: Activity, episode: Int) {
        // fm_bottom opens the episode chooser dialog.
        a.findViewById<View>(R.id.fm_bottom).performClick()
        val rows = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.episode_rv)
        // The episode list is the first child of episode_rv; it waits until enough entries are
        // laid out to reach the episode.
        waitUntil { (rows.getChildAt(0) as RecyclerView?)?.childCount ?: 0 >= episode }
        (rows.getChildAt(0) as RecyclerView).getChildAt(episode - 1).performClick()
    }

    /**
     * Pops started intents and discards those for other classes; when none is left, the sequence
     * ends and first throws, failing the test.
     */
    private fun opened(a: Activity, cls: Class<*>): Intent =
        generateSequence { shadowOf(a).nextStartedActivity }.first { it.component?.className == cls.name }

    /**
     * Returns the parsed answer directly; the !! fails the test on a null answer.
     */
    private fun <T> api(path: String, cls: Class<T>, vararg p: Pair<String, Any>) = Api.call(path, mapOf(*p), cls)!!

    /**
     * The seeIndex the server stored for the drama, or null when it has no history entry.
     */
    private fun seen(id: Int) = api("history/list", BannerList::class.java).list.firstOrNull { it.vedioId == id }?.seeIndex

    private fun follows() = api("follow/list", BannerList::class.java).list.map { it.vedioId }
}
