/*
 * Binds category page rows of the two view types registered in init. Type 1 rows spread up to
 * three VedioBean items over three fixed cells, and type 3 rows host a prebuilt ad layout carried
 * by the item. A tap on a video cell reaches the optional listener with the tapped view and its
 * bean.
 */
package app.ui.vip

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralvemex.loveplaylet.R
import com.ralvemex.loveplaylet.mvp.model.VedioBean
import com.ralvemex.loveplaylet.mvp.model.VideoMultiItemEntity3
import com.ralvemex.loveplaylet.utils.DensityUtils
import image.ImageLoader

/** Category page rows: type 1 holds up to three videos, type 3 holds a feed ad. */
class HotStyleAdapter : BaseMultiItemQuickAdapter<VideoMultiItemEntity3, BaseViewHolder>() {

    interface OnVideoClickListener {
        fun onVideoClick(view: View, vedioBean: VedioBean)
    }

    private var videoClickListener: OnVideoClickListener? = null
    /**
     * Cell views in column order: list index i fills cellIds[i], so items past the third are not
     * shown.
     */
    private val cellIds = intArrayOf(R.id.hot_cell_1, R.id.hot_cell_2, R.id.hot_cell_3)

    init {
        addItemType(1, R.layout.item_hot_style_row)
        addItemType(3, R.layout.item_hot_style_ad)
    }

    fun setOnVideoClickListener(listener: OnVideoClickListener?) {
        videoClickListener = listener
    }

    override fun convert(holder: BaseViewHolder, item: VideoMultiItemEntity3) {
        if (item.itemType == 3) {
            val box = holder.getView<FrameLayout>(R.id.fl_hot_ad)
            // The container is cleared first because a recycled row may still hold another row's
            // ad view.
            box.removeAllViews()
            item.adLayout?.let {
                // A view can have only one parent, so the ad view is detached from any row it was
                // placed in before being added here.
                DensityUtils.removeFromParent(it)
                box.addView(it)
            }
            return
        }
        // A null list yields a row of three invisible cells.
        val videos = item.list ?: emptyList<VedioBean>()
        cellIds.forEachIndexed { i, id ->
            val cell = holder.getView<View>(id)
            val bean = videos.getOrNull(i)
            // A short last row keeps its empty cells' space so the columns stay aligned.
            cell.visibility = if (bean == null) View.INVISIBLE else View.VISIBLE
            if (bean != null) {
                ImageLoader.load(context, bean.coverImage, cell.findViewById<ImageView>(R.id.iv_hot_cover))
                cell.findViewById<TextView>(R.id.tv_hot_title).text = bean.title
                // The bean is captured on each bind, so a recycled cell reports the video it
                // currently shows.
                cell.setOnClickListener { videoClickListener?.onVideoClick(it, bean) }
            }
        }
    }
}
