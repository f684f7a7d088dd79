/*
 * Drives MainActivity under Robolectric against the local backend from startBackend, covering the
 * home page, its category tabs, the VIP redirect, recommend pop-ups, a category page's paging and
 * the follow list. Every test starts through launch, which first resets the shared AppState flags
 * so no test inherits an earlier one's tab or pop-up state. Started activities are read back in
 * order through next and playedId, so a test must consume each started intent before it expects
 * the next one. reResume and explicit looper idling move the main looper's clock past delayed
 * posts and the 500 ms click filter. PayService's paid answer is reset after every test.
 */
package com.ralvemex.loveplaylet

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ui.vip.HotStyleAdapter
import app.ui.vip.MainPagerAdapter
import backend.BackendServer
import com.google.android.material.tabs.TabLayout
import com.ralvemex.loveplaylet.mvp.model.IndexList
import com.ralvemex.loveplaylet.mvp.model.NineShowBean
import com.ralvemex.loveplaylet.mvp.model.VedioBean
import com.ralvemex.loveplaylet.ui.activitys.MainActivity
import com.ralvemex.loveplaylet.ui.activitys.NineActivity
import com.ralvemex.loveplaylet.ui.activitys.RecommendActivity
import com.ralvemex.loveplaylet.ui.activitys.VipActivity
import com.ralvemex.loveplaylet.ui.fragment.FollowVideoFragment
import com.ralvemex.loveplaylet.ui.fragment.MainFragment
import com.ralvemex.loveplaylet.ui.fragment.MovieFragment
import com.ralvemex.loveplaylet.utils.SpStore
import com.ralvemex.loveplaylet.video.tx.TxVideoActivity
import com.ralvemex.loveplaylet.video.tx.TxVideoFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.youth.banner.Banner
import click.ClickFilter
import contract.VideoView
import manager.PlayHistoryManager
import manager.UserManager
import com.ralvemex.loveplaylet.utils.JsonUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import pay.PayService
import presenter.VideoPresenter
import java.util.concurrent.TimeUnit

/** The home page, a category page and the follow list, started from MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class HomeTabsTest {

    /**
     * Turns paid answers off after every test, because vipRedirectAndRecommendPopups turns them on
     * and the setting would otherwise reach later tests that expect a user who is not a VIP.
     */
    @After
    fun unpay() = PayService.setAnswerPaid(false)

    /**
     * Builds MainActivity through create, start and resume after resetting the AppState flags to a
     * fresh start, then waits for a fragment before idling.
     */
    private fun launch(): ActivityController<MainActivity> {
        // These static flags outlive any activity, so without this reset a test would start on
        // whatever tab or pending recommendation an earlier test left behind.
        AppState.recommendPending = true; AppState.currentTab = 0; AppState.firstLoad = true; AppState.state = 0
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The later lookups by fragment type depend on at least one fragment being attached
        // already.
        waitUntil { c.get().supportFragmentManager.fragments.isNotEmpty() }
        // MainFragment checks VIP 300 ms after it starts: let that pass while the activity lives.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        return c
    }

    /** The next activity started, waited for. */
    private fun next(a: Activity): Intent {
        // Kept outside the lambda so the poll both reads and keeps the intent; nextStartedActivity
        // removes each intent it returns, so a second read would miss it.
        var i: Intent? = null
        waitUntil { i = shadowOf(a).nextStartedActivity; i != null }
        return i!!
    }

    /**
     * Asserts that the next start is the episode player and returns the drama id parsed from the
     * JSON extra VEDIO_BEAN; the !! fails the test if the extra is missing or does not parse.
     */
    private fun playedId(a: Activity): Int {
        val i = next(a)
        assertEquals(TxVideoActivity::class.java.name, i.component!!.className)
        return JsonUtils.fromJson(i.getStringExtra("VEDIO_BEAN"), VedioBean::class.java)!!.vedioId
    }

    /** Passes the 500 ms click/resume filter, then pauses and resumes the activity and runs its delayed posts. */
    private fun reResume(c: ActivityController<*>) {
        // 600 ms clears the 500 ms window, so the resume that follows is not dropped as a repeat;
        // the 400 ms afterwards covers delayed posts such as the 300 ms VIP check noted in launch.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        c.pause().resume()
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
    }

    /**
     * Depth-first search that returns the first view matching p, the receiver included; it returns
     * null when nothing matches, and a non-group view is only tested itself.
     */
    private fun View.find(p: (View) -> Boolean): View? = if (p(this)) this
    else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(p) } }

    /**
     * The category pages are fragments held by the ViewPager2 adapter; the cast fails the test if
     * the pager has any other adapter.
     */
    private fun pages(a: MainActivity) = a.findViewById<ViewPager2>(R.id.vp2).adapter as MainPagerAdapter

    @Test
    fun homePage() {
        startBackend()
        val c = launch()
        val a = c.get()
        val tabs = a.findViewById<TabLayout>(R.id.tablayout)
        val list = a.findViewById<RecyclerView>(R.id.rv_main_list)
        // The tab count, the list rows and the lucky entry come from separate backend answers, so
        // all three are awaited together before anything is asserted.
        waitUntil { tabs.tabCount == 3 && list.childCount > 0 && a.findViewById<View>(R.id.ll_lucky).isShown }
        val home = a.supportFragmentManager.fragments.first { it is MainFragment } as MainFragment
        assertEquals("0/5", a.findViewById<TextView>(R.id.tv_lucky_status).text.toString())

        // The third tab shows category 3, and a pull to refresh reloads that selected page.
        tabs.getTabAt(2)!!.select()
        // Index 2 is the page behind the third tab selected just above.
        val page = pages(a).fragments[2].requireView()
        waitUntil { shownTexts(page).take(3) == listOf("长安旧梦", "江湖少年行", "宫墙柳") }
        // The data list object itself is kept, so the later check can see whether the refresh
        // replaced row 0 inside that same list.
        val rows = (page.findViewById<RecyclerView>(R.id.rv_pic_list).adapter as HotStyleAdapter).data
        val first = rows[0]
        // The refresh is called on the home fragment, not on the page; the check below shows that
        // it still reloads the selected category page.
        home.onRefresh(home.requireView().findViewById<SmartRefreshLayout>(R.id.srlMainPage))
        // This compares identity rather than equality, so a reload that brings back the same
        // content still counts, because it yields a new row object.
        waitUntil { rows[0] !== first }

        // The first home row is expected to play drama 101.
        list.getChildAt(0).performClick()
        assertEquals(101, playedId(a))
        val banner = a.findViewById<Banner<*, *>>(R.id.banner)
        // Banner pages are matched by content description because they have no fixed ids; the wait
        // covers the banner being filled after its data arrives.
        waitUntil { banner.find { it.contentDescription == "逆风翻盘 今日热播" } != null }
        banner.find { it.contentDescription == "逆风翻盘 今日热播" }!!.performClick()
        assertEquals(101, playedId(a))
        // A jump without smoothing to position 2 shows the lucky banner, which opens NineActivity
        // instead of the player.
        banner.setCurrentItem(2, false)
        waitUntil { banner.find { it.contentDescription == "幸运一击 看剧领好礼" }?.isShown == true }
        banner.find { it.contentDescription == "幸运一击 看剧领好礼" }!!.performClick()
        assertEquals(NineActivity::class.java.name, next(a).component!!.className)
        // The lucky entry above the list leads to the same NineActivity.
        a.findViewById<View>(R.id.ll_lucky).performClick()
        assertEquals(NineActivity::class.java.name, next(a).component!!.className)

        // Continue watching: shown on resume after a play was saved; go plays it, close hides and forgets it.
        PlayHistoryManager.save(VedioBean().apply { vedioId = 102; title = "千金归来"; seeIndex = 3 })
        reResume(c)
        assertTrue(a.findViewById<View>(R.id.ll_main_watching_root).isShown)
        // The seeIndex of 3 saved above is what the text reports.
        assertEquals("上次观看至第3集", a.findViewById<TextView>(R.id.tv_main_watching_text1).text.toString())
        a.findViewById<View>(R.id.tv_main_watching_goto).performClick()
        assertEquals(102, playedId(a))
        a.findViewById<View>(R.id.iv_main_watching_close).performClick()
        assertFalse(a.findViewById<View>(R.id.ll_main_watching_root).isShown)
        // Closing clears the stored history as well, not only the view.
        assertFalse(PlayHistoryManager.hasCacheVideo())
        // Close must start nothing, so no intent is left after the one consumed by playedId.
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun vipRedirectAndRecommendPopups() {
        startBackend()
        val c0 = launch()
        // Paid answers make the purchase below turn the user into a VIP; the @After method turns
        // them off again.
        PayService.setAnswerPaid(true)
        val vip = Robolectric.buildActivity(VipActivity::class.java).setup().get()
        // The buy button needs a loaded plan list, so the test waits for rows first.
        waitUntil { vip.findViewById<RecyclerView>(R.id.rv_vip).adapter?.itemCount ?: 0 > 0 }
        vip.findViewById<View>(R.id.tv_vip_buy).performClick()
        waitUntil { UserManager.getInstance().isVip }
        // The first activity is torn down so that the next launch acts as a fresh start by a VIP.
        c0.pause().stop().destroy()
        // The home list's refresh drops a second run within ClickFilter's window: let the first launch's pass.
        ShadowLooper.idleMainLooper(ClickFilter.WINDOW_MS + 100, TimeUnit.MILLISECONDS)

        // Started again as a VIP: sent to the VIP page.
        val c = launch()
        val a = c.get()
        val i = next(a)
        assertEquals(VipActivity::class.java.name, i.component!!.className)
        // IS_MAIN marks the VIP page as opened from the app start rather than from a player.
        assertTrue(i.getBooleanExtra("IS_MAIN", false))
        // Back on the home page: the first recommendation, once its drama has arrived.
        waitUntil { reResume(c); !AppState.recommendPending }
        val r = next(a)
        assertEquals(RecommendActivity::class.java.name, r.component!!.className)
        assertEquals(108, JsonUtils.fromJson(r.getStringExtra("RECOMMEND_BEAN"), VedioBean::class.java)!!.vedioId)
        // Later sessions: the second one needs more video ads than adShowCount (3), and shows once.
        for ((count, shown) in listOf(3 to false, 4 to true, 9 to false)) {
            AppState.recommendPending = true
            // The ad count the rule reads is stored under VEDIO_AD_COUNT in SpStore.
            SpStore.store().putInt("VEDIO_AD_COUNT", count)
            reResume(c)
            // When nothing started, nextStartedActivity is null and the comparison is false, which
            // matches the expected false.
            assertEquals(shown, shadowOf(a).nextStartedActivity?.component?.className == RecommendActivity::class.java.name)
            assertFalse(AppState.recommendPending)
        }
    }

    @Test
    fun categoryPage() {
        startBackend()
        val a = launch().get()
        // One page for each of the three tab types.
        waitUntil { pages(a).itemCount == 3 }
        // Page 0 is category 1's MovieFragment.
        val f = pages(a).fragments[0] as MovieFragment
        val rv = f.requireView().findViewById<RecyclerView>(R.id.rv_pic_list)
        // Kept as lambdas so every read sees the adapter's current data after reloads and appends.
        val rows = { (rv.adapter as HotStyleAdapter).data }
        // Only rows of type 1 hold dramas; sizes lists their drama counts and leaves ad rows out.
        val sizes = { rows().filter { it.itemType == 1 }.map { it.list.size } }
        // Seven dramas of category 1, three to a row.
        waitUntil { sizes() == listOf(3, 3, 1) && rv.findViewHolderForAdapterPosition(1) != null }
        rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.hot_cell_2).performClick()
        assertEquals(105, playedId(a))

        // Pages of three (category 1 fills no page of 9): a full page is appended with an ad row after it;
        // the short last page ends paging.
        MovieFragment::class.java.getDeclaredField("pageSize").apply { isAccessible = true }.setInt(f, 3)
        // Starts again from the first page with the new size.
        f.reloadOnResume()
        waitUntil { sizes() == listOf(3) }
        val srl = f.requireView().findViewById<SmartRefreshLayout>(R.id.srlMainPage)
        f.onLoadMore(srl)
        // A full page of three may have more after it, so an ad row of type 3 is appended behind
        // it.
        waitUntil { sizes() == listOf(3, 3) && rows().last().itemType == 3 }
        val pageIds = rows().filter { it.itemType == 1 }.map { row -> row.list.map { it.vedioId } }
        // The second page shares no id with the first, which shows that paging moves forward
        // instead of repeating.
        assertTrue(pageIds[1].none { it in pageIds[0] })
        f.onLoadMore(srl)
        waitUntil { sizes() == listOf(3, 3, 1) }
        // One second lets any delayed ad placement finish before the row types are checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // The ad row follows page two, and the short last page gets no ad after it.
        assertEquals(listOf(3, 1), rows().takeLast(2).map { it.itemType })
        // autoLoadMore starts no load once paging has ended, so it returns false.
        assertFalse(srl.autoLoadMore())

        // A category with no dramas: an ad that renders over no rows is not placed.
        MovieFragment::class.java.getDeclaredField("videoType").apply { isAccessible = true }.setInt(f, 99)
        // Both reloads must leave the rows empty.
        repeat(2) { f.reloadOnResume(); waitUntil { rows().isEmpty() } }
        // An ad that arrives later still finds no rows, so it is not placed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(rows().isEmpty())
    }

    @Test
    fun offlineHomeSwitchesTabsAndEndsRefresh() {
        // With the backend stopped, no token and no tab types arrive.
        BackendServer.stop()
        val a = launch().get()
        // No tab types came (no token): hiding and showing home and a pull to refresh still work.
        a.findViewById<View>(R.id.tv_main_tab_follow).performClick()
        a.findViewById<View>(R.id.tv_main_tab_home).performClick()
        val srl = a.findViewById<SmartRefreshLayout>(R.id.srlMainPage)
        srl.autoRefresh()
        // Three seconds let the failed request end the refresh; RefreshState.None means the
        // refresh did not stay stuck.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(RefreshState.None, srl.state)
    }

    @Test
    fun followList() {
        startBackend()
        val a = launch().get()
        val followTab = a.findViewById<View>(R.id.tv_main_tab_follow)
        followTab.performClick()
        // Found by type once the tab click has added it.
        val follow = a.supportFragmentManager.fragments.first { it is FollowVideoFragment } as FollowVideoFragment
        val grid = follow.requireView().findViewById<RecyclerView>(R.id.rv_follow)
        val ids = { follow.adapter!!.data.map { it.vedioId } }
        // Nothing followed yet: the empty state's button leads to the recommend tab.
        val empty = { grid.find { it.id == R.id.btn }?.takeIf { it.isShown } }
        waitUntil { empty() != null }
        empty()!!.performClick()
        // The button switches to the recommend tab, whose fragment is a TxVideoFragment, and sets
        // currentTab to 1.
        waitUntil { a.supportFragmentManager.fragments.any { it is TxVideoFragment && !it.isHidden } }
        assertEquals(1, AppState.currentTab)

        // Two dramas collected there show, newest first, when the follow tab is shown again.
        var collected = 0
        // A presenter with a bare view collects through the backend. Each onCollected counts one
        // answer, so 103 is sent only after 101 is stored, which fixes the newest-first order
        // checked below.
        VideoPresenter().apply {
            attachView(object : VideoView {
                override fun onIndexLoaded(index: IndexList) {}
                override fun onMoreEpisodesLoaded(index: IndexList) {}
                override fun onLuckyInfo(data: NineShowBean) {}
                override fun onCollected() { collected++ }
            })
            collect("101")
            waitUntil { collected == 1 }
            collect("103")
            waitUntil { collected == 2 }
        }
        // Showing the tab again reloads the list.
        followTab.performClick()
        waitUntil { ids() == listOf(103, 101) && grid.childCount == 2 }
        // Child 1 is the older drama, 101.
        grid.getChildAt(1).performClick()
        assertEquals(101, playedId(a))

        // Long press: edit mode with that drama checked; taps no longer play; delete removes it.
        grid.getChildAt(1).performLongClick()
        val delete = a.findViewById<View>(R.id.tv_main_delete)
        waitUntil { delete.isShown }
        // In edit mode a tap only toggles a mark, so no activity starts.
        grid.getChildAt(0).performClick()
        assertNull(shadowOf(a).nextStartedActivity)
        // Leaving edit mode drops the marks, offers edit again, and taps play.
        follow.exitEditMode()
        assertTrue(a.findViewById<View>(R.id.tv_main_edit).isShown && !delete.isShown)
        assertFalse(follow.adapter!!.isEditMode() || follow.adapter!!.data.any { it.isChecked })
        // Waits for the layout pass after leaving edit mode, so the children are bound again
        // before the tap.
        waitUntil { !grid.isLayoutRequested }
        grid.getChildAt(0).performClick()
        assertEquals(103, playedId(a))
        // Marks 101 only; delete then removes just that one and leaves edit mode.
        grid.getChildAt(1).performLongClick()
        delete.performClick()
        waitUntil { ids() == listOf(103) }
        assertFalse(follow.adapter!!.isEditMode())
        // Deleting the last one empties the grid and brings back the empty state.
        grid.getChildAt(0).performLongClick()
        waitUntil { delete.isShown }
        delete.performClick()
        waitUntil { ids().isEmpty() && empty() != null }
    }
}
