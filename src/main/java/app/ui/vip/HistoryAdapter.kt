/*
 * Binds watch-history rows from VedioBean items and forwards taps on the collect button to one
 * optional listener as an adapter position. The adapter never changes collect itself, so the
 * button's label and color only change when the row is bound again with new data.
 */
package app.ui.vip

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralvemex.loveplaylet.R
import com.ralvemex.loveplaylet.mvp.model.VedioBean

import image.ImageLoader

/** Watch history rows: cover, title, watched time (topTabsReamrk), last episode and the collect button. */
class HistoryAdapter : BaseQuickAdapter<VedioBean, BaseViewHolder>(R.layout.item_watch_history) {

    interface OnCollectListener {
        fun onCollectClick(position: Int)
    }

    private var collectListener: OnCollectListener? = null

    fun setOnCollectListener(listener: OnCollectListener) {
        collectListener = listener
    }

    override fun convert(holder: BaseViewHolder, item: VedioBean) {
        ImageLoader.load(context, item.coverImage, holder.getView<ImageView>(R.id.iv_history_cover))
        holder.setText(R.id.tv_history_title, item.title)
            .setText(R.id.tv_history_time, item.topTabsReamrk)
            .setText(R.id.tv_history_index, "观看至第${item.seeIndex}集")
        // Only collect equal to 1 counts as collected. Any other value shows the uncollected label
        // and the orange background.
        val collected = item.collect == 1
        holder.setText(R.id.tv_history_collect, if (collected) "已追" else "追剧")
            .setBackgroundResource(R.id.tv_history_collect, if (collected) R.color.screens_card else R.color.color_FD7E0E)
        holder.getView<TextView>(R.id.tv_history_collect).setOnClickListener {
            // adapterPosition is read when the tap happens rather than captured at bind time, so
            // it reflects moves since binding. It is NO_POSITION (-1) for a row being removed.
            collectListener?.onCollectClick(holder.adapterPosition)
        }
    }
}
