/*
 * getItemOffsets leaves a gap of headerHeight above the first row of each date group. onDrawOver
 * paints a band into each of those gaps, plus one pinned band for the group at the top. headerAt
 * and isGroupFirst work out group membership from the adapter data on every call, with nothing
 * cached.
 */
package com.ralvemex.loveplaylet.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.ralvemex.loveplaylet.R
import com.ralvemex.loveplaylet.mvp.model.VedioBean

/**
 * Sticky date headers for the watch history: rows are grouped by the date part of
 * [VedioBean.getTopTabsReamrk] ("yyyy-MM-dd HH:mm" -> "yyyy-MM-dd"); a header band sits above the
 * first row of each group, and the top group's header stays pinned while its rows scroll.
 */
class StickHeaderDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val density = context.resources.displayMetrics.density
    /**
     * 32 dp in pixels, for example 96 px at density 3; used both for the gap and for the band.
     */
    private val headerHeight = (32 * density).toInt()
    private val textLeft = 16 * density
    private val bandPaint = Paint().apply { color = ContextCompat.getColor(context, R.color.color_bg) }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.color_text)
        textSize = 14 * density
    }

    /** The group title of the row at adapter position [pos], or null when it is not a history row. */
    private fun headerAt(parent: RecyclerView, pos: Int): String? {
        val adapter = parent.adapter as? BaseQuickAdapter<*, *> ?: return null
        // Adapter positions include the quick adapter's header rows, so those are subtracted
        // first. Header rows and position -1 then fall outside the data and give null.
        val bean = adapter.data.getOrNull(pos - adapter.headerLayoutCount) as? VedioBean ?: return null
        // A null remark groups under an empty title, and a remark with no space is used whole.
        return bean.topTabsReamrk?.substringBefore(' ') ?: ""
    }

    private fun isGroupFirst(parent: RecyclerView, pos: Int): Boolean {
        val title = headerAt(parent, pos) ?: return false
        // The first data row always starts a group, because the row above it gives null.
        return headerAt(parent, pos - 1) != title
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val pos = parent.getChildAdapterPosition(view)
        outRect.set(0, if (isGroupFirst(parent, pos)) headerHeight else 0, 0, 0)
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Starts at 1 because child 0 gets the pinned band below, which is drawn last so it covers
        // the others.
        for (i in 1 until parent.childCount) {
            val child = parent.getChildAt(i)
            val pos = parent.getChildAdapterPosition(child)
            if (isGroupFirst(parent, pos)) drawHeader(c, parent, headerAt(parent, pos)!!, child.top)
        }
        val first = parent.getChildAt(0) ?: return
        val pos = parent.getChildAdapterPosition(first)
        val title = headerAt(parent, pos) ?: return
        // The band sits at the top of the list, or lower while the first row and its own gap are
        // still below that.
        var bottom = maxOf(headerHeight + parent.paddingTop, first.top)
        // The next group's header pushes the pinned one up.
        if (isGroupFirst(parent, pos + 1)) bottom = minOf(bottom, first.bottom)
        drawHeader(c, parent, title, bottom)
    }

    private fun drawHeader(c: Canvas, parent: RecyclerView, title: String, bottom: Int) {
        val top = (bottom - headerHeight).toFloat()
        c.drawRect(parent.paddingLeft.toFloat(), top, (parent.width - parent.paddingRight).toFloat(), bottom.toFloat(), bandPaint)
        // Centres the text in the band. Ascent is negative, so taking away half of ascent plus
        // descent moves the baseline below the middle.
        val baseline = top + headerHeight / 2f - (textPaint.ascent() + textPaint.descent()) / 2f
        c.drawText(title, parent.paddingLeft + textLeft, baseline, textPaint)
    }
}
