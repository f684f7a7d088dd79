/*
 * Launches MainActivity against a fresh BackendServer on a fixed 360x720dp xhdpi screen with
 * native graphics, so the window is really drawn. It waits until the tabs, home list and pager are
 * filled from server answers, then runs the looper past the launch interstitial. It saves the
 * drawn window to target/start.png and checks the home tab text. Finally it taps the recommend and
 * follow tabs and checks which fragment shows and AppState.currentTab.
 */
package com.ralvemex.loveplaylet

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.ralvemex.loveplaylet.ui.activitys.MainActivity
import com.ralvemex.loveplaylet.ui.fragment.FollowVideoFragment
import com.ralvemex.loveplaylet.video.tx.TxVideoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/** The start: MintsApplication and MainActivity against the backend stand-in; saves target/start.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class StartTest {

    @Test
    fun startShowsHomeThenOtherTabs() {
        startBackend()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tablayout)
        waitUntil { tabs != null && tabs.tabCount > 0 && activity.findViewById<RecyclerView>(R.id.rv_main_list).adapter!!.itemCount > 0 }
        waitUntil { activity.findViewById<ViewPager2>(R.id.vp2).adapter!!.itemCount == tabs.tabCount }
        // The launch interstitial closes by itself after a few seconds.
        val end = System.currentTimeMillis() + 2000
        // Each pass sleeps 50 ms and advances the looper 200 ms, so 2 s of wall time moves looper
        // time on by up to about 8 s.
        while (System.currentTimeMillis() < end) waitUntil { true }.also { Thread.sleep(50); ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS) }

        val decor = activity.window.decorView
        // createBitmap rejects a zero width or height, hence the floor of 1.
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        File("target").mkdirs()
        // The path is relative to the working directory. PNG is lossless, so the quality 100 is
        // ignored.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = shownTexts(decor)
        println("Screen texts: " + texts.joinToString(" | "))
        assertTrue(texts.contains("首页"))

        activity.findViewById<android.view.View>(R.id.tv_main_tab_recommend).performClick()
        waitUntil { activity.supportFragmentManager.fragments.any { it is TxVideoFragment && !it.isHidden } }
        activity.findViewById<android.view.View>(R.id.tv_main_tab_follow).performClick()
        waitUntil { activity.supportFragmentManager.fragments.any { it is FollowVideoFragment && !it.isHidden } }
        // Follow is tab index 2.
        assertEquals(2, AppState.currentTab)
    }
}
