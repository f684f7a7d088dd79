/*
 * Shows episodes in pages: each row binds one list of EpisodeBean into its own nested grid, which
 * an EpisodePageAdapter fills. A tap in that grid becomes an overall episode index, which goes to
 * the listener set through setListener. The index math assumes that every page before the last
 * holds exactly 30 episodes.
 */
package app.ui.vip

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralvemex.loveplaylet.R
import com.ralvemex.loveplaylet.mvp.model.EpisodeBean

class EpisodeAdapter : BaseQuickAdapter<List<EpisodeBean>, BaseViewHolder>(R.layout.item_video_epsiode) {
    interface OnEpisodeSelectedListener {
        fun onEpisodeSelected(position: Int)
    }

    private var listener: OnEpisodeSelectedListener? = null

    fun setListener(listener: OnEpisodeSelectedListener) {
        this.listener = listener
    }


    override fun getItemCount(): Int {
        return data.size
    }

    override fun convert(helper: BaseViewHolder, item: List<EpisodeBean>) {
        val itemRv=helper.getView<RecyclerView>(R.id.item_rv)
        // Six columns lay out a full page of 30 as 5 rows. A new layout manager and a new inner
        // adapter are built on every bind.
        val gridLayoutManager = GridLayoutManager(context, 6)
        itemRv.layoutManager=gridLayoutManager
        val adapter = EpisodePageAdapter()
        itemRv.adapter=adapter
        // The page is copied, so the inner adapter works on its own list and not on the list held
        // by this adapter.
        val dataList = ArrayList<EpisodeBean>()
        adapter.addChildClickViewIds(R.id.item_tv)
        adapter.setOnItemClickListener { adapter, view, position ->
            // each page row holds 30 episodes
            // Page 2, cell 4 gives index 64. Taps are dropped while no listener is set.
            listener?.onEpisodeSelected(position + helper.adapterPosition * 30)
        }


        dataList.addAll(item)
        adapter.setList(dataList)
    }
}
