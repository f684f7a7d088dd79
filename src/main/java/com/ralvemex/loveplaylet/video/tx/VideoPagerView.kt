/*
 * Makes one page at a time of a vertical ViewPager2 play its TXVideoBaseView. A swipe or goTo runs
 * select, which informs the listeners and records the page in want. tryPlay starts that page only
 * when the pager is not held, every ancestor is VISIBLE and the page's holder is laid out.
 * Otherwise want stays set, and a later child attach or unhold tries again. hold and unhold pause
 * and resume every attached video, and withAds builds lists with ad pages for subclasses.
 */
package com.ralvemex.loveplaylet.video.tx

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import manager.UserManager

/**
 * Vertical one-page-at-a-time pager over a BRVAH adapter. Each selected page goes to [onPage] and its
 * video (view [videoId] of the page) plays [urlAt]; the other pages' videos stop. Nothing starts while
 * the host holds playback (pause) or the view is hidden; it starts once the page's view is bound.
 */
abstract class VideoPagerView<T : MultiItemEntity, A : BaseQuickAdapter<T, BaseViewHolder>>(
    context: Context, attrs: AttributeSet?, protected val adapter: A, private val videoId: Int
) : FrameLayout(context, attrs) {

    private val pager = ViewPager2(context)
    private val list get() = pager.getChildAt(0) as RecyclerView
    /**
     * The last position passed to select, or -1 before any. It stops a page from being selected
     * twice when goTo and the page callback both report it.
     */
    private var selected = -1
    private var want = -1
    private var held = false
    private var pageListener: ((Int) -> Unit)? = null

    protected val page: Int get() = pager.currentItem
    protected val items: List<T> get() = adapter.data

    init {
        pager.orientation = ViewPager2.ORIENTATION_VERTICAL
        pager.adapter = adapter
        list.itemAnimator = null
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (position != selected) select(position)
            }
        })
        list.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                // The attached view may belong to the wanted page. post runs tryPlay later on the
                // main thread, after this attach has finished, when the page's holder can be
                // found.
                if (want >= 0) post { tryPlay() }
            }

            override fun onChildViewDetachedFromWindow(view: View) {}
        })
    }

    /** The URL the page at [position] plays, or null for a page without a video. */
    protected abstract fun urlAt(position: Int): String?

    protected open fun onPage(position: Int) {}

    fun setOnPageChangeListener(listener: (Int) -> Unit) {
        pageListener = listener
    }

    private fun select(position: Int) {
        selected = position
        val h = held
        // a pause() from the page listener stops videos but does not hold the pager
        pageListener?.invoke(position)
        onPage(position)
        // Restoring also undoes an unhold made from the listener, so a pager that was held before
        // the selection stays held and only records want.
        held = h
        want = position
        tryPlay()
    }

    private fun tryPlay() {
        val p = want
        if (p < 0 || held || !shown()) return
        val url = urlAt(p)
        // A page without a URL plays nothing but still stops the others (video is null). A page
        // with a URL whose holder is not bound yet returns here with want kept, so the attach
        // listener retries.
        val video = if (url == null) null else videoAt(p) ?: return
        want = -1
        videos { if (it !== video) it.stop() }
        video?.startPlay(url)
    }

    private fun shown(): Boolean {
        var v: View? = this
        while (v != null) {
            if (v.visibility != VISIBLE) return false
            v = v.parent as? View
        }
        return true
    }

    private fun videoAt(position: Int): TXVideoBaseView? =
        list.findViewHolderForAdapterPosition(position)?.itemView?.findViewById(videoId)

    private fun videos(block: (TXVideoBaseView) -> Unit) {
        for (i in 0 until list.childCount) list.getChildAt(i).findViewById<TXVideoBaseView?>(videoId)?.let(block)
    }

    /** Shows the page at [position]; [force] reports and plays it again even when it is the current page. */
    protected fun goTo(position: Int, force: Boolean = false) {
        if (position !in items.indices) return
        if (force) selected = -1
        // Without smooth scrolling, the jump may report onPageSelected itself, which selects the
        // page. selected then equals position, and the next line does nothing.
        if (pager.currentItem != position) pager.setCurrentItem(position, false)
        if (selected != position) select(position)
    }

    protected fun next() = goTo(page + 1)

    protected fun hold() {
        held = true
        videos { it.pause() }
    }

    protected fun unhold() {
        held = false
        // A pending want starts that page's video from its beginning; otherwise the current page's
        // paused video carries on.
        if (want >= 0) tryPlay() else videoAt(page)?.resume()
    }

    protected fun stopAll() {
        // Clearing want stops a later attach or unhold from starting a video.
        want = -1
        videos { it.stop() }
    }

    /** Non-VIP users get an ad page made by [ad] after every 4th video ([done] videos came before [list]). */
    protected fun withAds(list: List<T>, done: Int = 0, ad: (T) -> T): List<T> {
        if (UserManager.getInstance().isVip()) return list
        val out = ArrayList<T>()
        var n = done
        list.forEachIndexed { i, e ->
            out.add(e)
            // Only itemType 1 entries are counted, and no ad is ever added after the last entry.
            // Example: with done = 2 and four type-1 entries, n goes 3, 4, 5, 6, so one ad, built
            // from the second entry, goes right after it.
            if (e.itemType == 1 && ++n % 4 == 0 && i < list.size - 1) out.add(ad(e))
        }
        return out
    }
}
