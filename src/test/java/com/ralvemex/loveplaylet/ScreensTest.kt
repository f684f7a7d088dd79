/*
 * Runs single app screens under Robolectric against the loopback BackendServer, logging in first
 * where a screen needs a user. Each test builds its activity from an intent through open. It then
 * pumps the main looper with waitUntil until server answers reach the views, and only then asserts
 * on shown texts, started intents or adapter state. Server state is read back through Api.call, so
 * what a screen shows is checked against what the server stored. PayService's paid flag is
 * process-wide, so the VIP test restores it in a finally block.
 */
package com.ralvemex.loveplaylet

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.ui.vip.VipAdapter
import com.ralvemex.loveplaylet.mvp.model.BannerList
import com.ralvemex.loveplaylet.mvp.model.NineShowBean
import com.ralvemex.loveplaylet.mvp.model.VedioBean
import com.ralvemex.loveplaylet.mvp.model.VipBean
import com.ralvemex.loveplaylet.ui.activitys.*
import com.ralvemex.loveplaylet.ui.widgets.BrowserLayout
import com.ralvemex.loveplaylet.utils.TimeUtils
import com.ralvemex.loveplaylet.video.tx.TxVideoActivity
import com.ralvemex.loveplaylet.video.tx.newrecommend.NewTxVideoActivity
import manager.PlayHistoryManager
import manager.UserManager
import com.ralvemex.loveplaylet.utils.JsonUtils
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pay.PayService
import presenter.Api
import presenter.VideoPresenter

/** Screens opened by intent: watch history, web page, VIP plans, lucky page, recommend pop-up. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    /**
     * startBackend restarts the server, which drops every user and device, so each login starts
     * with no history, follows, rewards or VIP. The callback only flips done, and waitUntil pumps
     * the looper until it has.
     */
    private fun login() {
        startBackend()
        var done = false
        UserManager.getInstance().login { done = true }
        waitUntil { done }
    }

    /**
     * setup() takes the activity through create, start and resume, so onCreate has already read
     * the extras. Only string extras can be passed this way.
     */
    private fun <T : Activity> open(cls: Class<T>, vararg extras: Pair<String, String>): T {
        val intent = Intent(ApplicationProvider.getApplicationContext(), cls)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Fails the test when row i is not laid out yet.
     */
    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView

    /**
     * The server lists follows most recently followed first.
     */
    private fun followed() = Api.call("follow/list", emptyMap(), BannerList::class.java)!!.list.map { it.vedioId }

    @Test
    fun watchHistoryShowsTimePlaysAndCollects() {
        login()
        val before = System.currentTimeMillis()
        PlayHistoryManager.save(VedioBean().apply { vedioId = 102; seeIndex = 3 })
        // The save reaches the server in the background, so the screen is opened only once the
        // server lists it.
        waitUntil { Api.call("history/list", emptyMap(), BannerList::class.java)!!.list.isNotEmpty() }
        // The server stamps the save between these two moments, so the row should show the
        // formatted text of one of them.
        val times = listOf(before, System.currentTimeMillis()).map { TimeUtils.formatTime(it) }
        val a = open(WatchRecordActivity::class.java)
        val rv = a.findViewById<RecyclerView>(R.id.rv_watch_record)
        // Drama 102 was saved at episode 3, and its row must say so.
        waitUntil { "观看至第3集" in shownTexts(rv) }
        assertTrue(shownTexts(rv).any { it in times })

        // A row tap opens the player with the drama as JSON in VEDIO_BEAN.
        rv.row(0).performClick()
        val play = shadowOf(a).nextStartedActivity
        assertEquals(TxVideoActivity::class.java.name, play.component!!.className)
        assertEquals(102, JsonUtils.fromJson(play.getStringExtra("VEDIO_BEAN"), VedioBean::class.java)!!.vedioId)

        // The follow button toggles. The first tap must leave exactly 102 followed on the server
        // and relabel the row, and the second must empty the list and restore the label.
        rv.row(0).findViewById<View>(R.id.tv_history_collect).performClick()
        waitUntil { followed() == listOf(102) && "已追" in shownTexts(rv) }
        rv.row(0).findViewById<View>(R.id.tv_history_collect).performClick()
        waitUntil { followed().isEmpty() && "追剧" in shownTexts(rv) }
    }

    private fun web(url: String) = open(WebActivity::class.java, "web_title" to "帮助", "web_url" to url)

    private fun WebActivity.webView() = findViewById<BrowserLayout>(R.id.browser_layout).getWebView()!!

    @Test
    fun webPageLoadsWalksBackAndQuits() {
        val a = web("http://h5.test/a")
        assertTrue("帮助" in shownTexts(a.window.decorView))
        val webView = a.webView()
        assertEquals("http://h5.test/a", shadowOf(webView).lastLoadedUrl)
        // Two history entries let the WebView go back, so the first back tap steps back instead of
        // closing. After that one step, the second tap finishes.
        listOf("a", "b").forEach { shadowOf(webView).pushEntryToHistory("http://h5.test/$it") }
        a.findViewById<View>(R.id.tv_activity_back).performClick()
        assertFalse(a.isFinishing)
        assertEquals(1, shadowOf(webView).goBackInvocations)
        a.findViewById<View>(R.id.tv_activity_back).performClick()
        assertTrue(a.isFinishing)

        val b = web("http://h5.test/a")
        b.findViewById<View>(R.id.iv_activity_quit).performClick()
        assertTrue(b.isFinishing)
    }

    @Test
    fun webPageLinkRules() {
        // An empty URL closes the page at once and shows a toast.
        assertTrue(web("").isFinishing)
        assertEquals("获取URL地址失败", ShadowToast.getTextOfLatestToast())

        // An .apk start URL is neither loaded nor allowed to close the page.
        val apk = web("http://h5.test/app.apk")
        assertNull(shadowOf(apk.webView()).lastLoadedUrl)
        assertFalse(apk.isFinishing)

        // This host is handed to an outside ACTION_VIEW intent, and the page closes.
        val pgyer = web("https://www.pgyer.com/x")
        assertTrue(pgyer.isFinishing)
        val view = shadowOf(pgyer).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://www.pgyer.com/x", view.action to view.dataString)

        val a = web("http://h5.test/a")
        val client = shadowOf(a.webView()).webViewClient
        // An in-page .apk link is swallowed without starting anything, and an ordinary link is
        // left to the WebView. Each payment scheme opens an outside intent carrying the same URI.
        assertTrue(client.shouldOverrideUrlLoading(a.webView(), "http://h5.test/b.apk"))
        assertNull(shadowOf(a).nextStartedActivity)
        assertFalse(client.shouldOverrideUrlLoading(a.webView(), "http://h5.test/b"))
        for (pay in listOf("weixin://wap/pay?p=1", "alipays://platformapi/startApp?p=1")) {
            assertTrue(client.shouldOverrideUrlLoading(a.webView(), pay))
            assertEquals(pay, shadowOf(a).nextStartedActivity.dataString)
        }
        // No payment app installed: the link is still taken and the page stays.
        shadowOf(a.application).checkActivities(true)
        // Robolectric's startActivity now throws for intents nothing resolves, so the override
        // must still answer true without the failure escaping or closing the page.
        assertTrue(client.shouldOverrideUrlLoading(a.webView(), "weixin://wap/pay?p=2"))
        assertFalse(a.isFinishing)
    }

    @Test
    fun vipPlansSelectAndBuyAnswersUnpaidUnlessPaid() {
        login()
        val a = open(VipActivity::class.java)
        val rv = a.findViewById<RecyclerView>(R.id.rv_vip)
        waitUntil { rv.adapter?.itemCount == 3 && "连续包月" in shownTexts(rv) }
        val adapter = rv.adapter as VipAdapter
        // The adapter starts on plan 0 here, and a row tap moves the selection.
        assertEquals(0, adapter.selectedPosition)
        rv.row(2).performClick()
        assertEquals(2, adapter.selectedPosition)

        // While PayService answers unpaid, buying must end in the unpaid toast, keep the page open
        // and give no VIP.
        a.findViewById<View>(R.id.tv_vip_buy).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "支付未完成" }
        assertFalse(a.isFinishing || UserManager.getInstance().isVip)
        // The finally restores unpaid even if the wait times out.
        PayService.setAnswerPaid(true)
        try {
            a.findViewById<View>(R.id.tv_vip_buy).performClick()
            waitUntil { a.isFinishing }
        } finally {
            PayService.setAnswerPaid(false)
        }
        assertTrue(UserManager.getInstance().isVip)
    }

    @Test
    fun vipAdapterPreselectsTheActivityPlan() {
        fun plan(type: Int) = VipBean.ListBean().apply { activityType = type }
        // The first plan with activityType 1 is preselected, which is position 1 of [0, 1, 1].
        // With none, position 0 is preselected.
        assertEquals(1, VipAdapter(listOf(plan(0), plan(1), plan(1))).selectedPosition)
        assertEquals(0, VipAdapter(listOf(plan(0), plan(0))).selectedPosition)
    }

    @Test
    fun luckyPageCountsVerifiedRewards() {
        login()
        val progress = { a: NineActivity -> a.findViewById<android.widget.TextView>(R.id.tv_nine_progress).text.toString() }
        val first = open(NineActivity::class.java)
        waitUntil { progress(first) == "0/5" }
        // Each report for drama 101 adds one reward on the server, and lucky caps complete at
        // need.
        repeat(5) { VideoPresenter().reportReward(hashMapOf("vedioId" to 101)) }
        waitUntil { Api.call("lucky", emptyMap(), NineShowBean::class.java)!!.complete == 5 }
        // A new page makes a fresh lucky request. With the goal met, its progress text changes
        // from a count to the claimable label.
        val second = open(NineActivity::class.java)
        waitUntil { progress(second) == "可领取" }
    }

    @Test
    fun recommendPopupOpensTheRecommendPlayer() {
        val json = JsonUtils.toJson(VedioBean().apply { vedioId = 105; title = "江湖少年行" })!!
        val a = open(RecommendActivity::class.java, "RECOMMEND_BEAN" to json)
        assertTrue("江湖少年行" in shownTexts(a.window.decorView))
        a.findViewById<View>(R.id.tv_recommend_play).performClick()
        val play = shadowOf(a).nextStartedActivity
        // The RECOMMEND_BEAN JSON is forwarded unchanged as VEDIO_BEAN.
        assertEquals(NewTxVideoActivity::class.java.name to json, play.component!!.className to play.getStringExtra("VEDIO_BEAN"))
        assertTrue(a.isFinishing)
        // Without RECOMMEND_BEAN, the pop-up closes as soon as it is set up.
        assertTrue(open(RecommendActivity::class.java).isFinishing)
    }
}
