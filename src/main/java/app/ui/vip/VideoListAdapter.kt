/*
 * Adapts a caller-owned list of VedioBean into horizontal cards inflated from item_main_video,
 * loading each cover through ImageLoader. Clicks go to an optional listener as a position read
 * when the tap happens.
 */
package app.ui.vip

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralvemex.loveplaylet.R
import com.ralvemex.loveplaylet.mvp.model.VedioBean
import image.ImageLoader

/** Horizontal cards (cover and title) of the home page's video list. */
class VideoListAdapter(private val list: MutableList<VedioBean>) : RecyclerView.Adapter<VideoListAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    /**
     * Looks up the cover and title views once per created view, so binding does not search the
     * layout again.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.iv_main_video_cover)
        val title: TextView = view.findViewById(R.id.tv_main_video_title)
    }

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_main_video, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = list[position]
        ImageLoader.load(holder.itemView.context, bean.coverImage, holder.cover)
        holder.title.text = bean.title
        holder.itemView.setOnClickListener {
            // The position is read when the tap happens. A tap on a row no longer bound to this
            // adapter (NO_POSITION) is dropped, so no stale index is passed on.
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) listener?.onItemClick(pos)
        }
    }
}
