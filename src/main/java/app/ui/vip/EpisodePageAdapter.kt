/*
 * Renders each EpisodeBean of a chooser page as a cell that shows its number. isLock picks both
 * the gray text color and the locked cell background, so locked and open cells differ in two ways
 * at once.
 */
package app.ui.vip

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralvemex.loveplaylet.R
import com.ralvemex.loveplaylet.mvp.model.EpisodeBean

/** One page of the episode chooser: a cell per episode number; locked cells are dimmed. */
class EpisodePageAdapter : BaseQuickAdapter<EpisodeBean, BaseViewHolder>(R.layout.item_episode_cell) {
    override fun convert(holder: BaseViewHolder, item: EpisodeBean) {
        holder.setText(R.id.item_tv, item.index.toString())
            .setTextColorRes(R.id.item_tv, if (item.isLock) R.color.color_gray else R.color.white)
            .setBackgroundResource(R.id.item_tv, if (item.isLock) R.color.player_cell_locked else R.color.player_cell)
    }
}
