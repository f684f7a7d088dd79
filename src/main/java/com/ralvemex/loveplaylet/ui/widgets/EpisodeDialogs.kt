/*
 * A bottom sheet lists episode cells in pages of 30, one EpisodeAdapter row per page, under a
 * title that adds the total count. The two subclasses differ only in how they build the cells. The
 * episode player locks every episode above unlockIndex. The recommend player makes one cell per
 * page: it is locked when its type is the ad item and numbered by the page's episode index, or by
 * its position plus one.
 */
package com.ralvemex.loveplaylet.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.vip.EpisodeAdapter
import com.ralvemex.loveplaylet.R
import com.ralvemex.loveplaylet.mvp.model.EpisodeBean
import com.ralvemex.loveplaylet.mvp.model.VedioBean
import com.ralvemex.loveplaylet.mvp.model.VideoMultiItemEntity4
import com.ralvemex.loveplaylet.video.tx.newrecommend.NewRecommendAdapter

/** Bottom dialog choosing an episode: "<title> 共N集" over pages of 30 cells (EpisodeAdapter), locked cells marked. */
open class EpisodeDialog(context: Context, title: String?, total: Int, cells: List<EpisodeBean>) : Dialog(context) {
    private val adapter = EpisodeAdapter()
    private val list: RecyclerView

    init {
        setContentView(R.layout.dialog_episode)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // A null title leaves only the count, so a total of 60 gives 共60集 after the blank.
        findViewById<TextView>(R.id.episode_title).text = String.format("%s 共%d集", title.orEmpty(), total)
        findViewById<View>(R.id.episode_close).setOnClickListener { onClose(it) }
        list = findViewById(R.id.episode_rv)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        // 65 cells become pages of 30, 30 and 5, and setCurrentIndex(40) scrolls to page 40 / 30 =
        // 1.
        adapter.setList(cells.chunked(30))
    }

    protected open fun onClose(view: View) = dismiss()

    /** Scrolls to the page holding episode [index] (0-based). */
    fun setCurrentIndex(index: Int) = list.scrollToPosition(index / 30)

    fun setOnEpisodeClickListener(listener: EpisodeAdapter.OnEpisodeSelectedListener) = adapter.setListener(listener)
}

/** The episode player's chooser: episodes past vedio.unlockIndex are locked; the close view goes to [listener]. */
class VideoEpisodeDialog(context: Context, vedio: VedioBean?, private val listener: DialogListener) : EpisodeDialog(
    context, vedio?.title, vedio?.vedioTotal ?: 0,
    (1..(vedio?.vedioTotal ?: 0)).map { EpisodeBean(it, it > (vedio?.unlockIndex ?: 0)) }
) {
    // Cells run from 1 to vedioTotal: vedioTotal 10 with unlockIndex 3 leaves 1 to 3 open and 4 to
    // 10 locked, and a null vedio gives no cells. The close view goes to the listener instead of
    // dismissing.
    override fun onClose(view: View) = listener.onClick(this, view)
}

/** The recommend player's chooser: a cell per page of [items], locked when the page is (type 2). */
class NewVideoEpisodeDialog(context: Context, vedio: VedioBean, items: List<VideoMultiItemEntity4>) : EpisodeDialog(
    context, vedio.title, vedio.vedioTotal,
    items.mapIndexed { i, e -> EpisodeBean(e.video?.vedioIndex ?: (i + 1), e.itemType == NewRecommendAdapter.ADS_ITEM) }
)
