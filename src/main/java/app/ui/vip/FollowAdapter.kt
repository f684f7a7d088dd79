/*
 * Fills the follow grid cells from VedioBean items and keeps one adapter-wide editing flag.
 * setEditMode stores that flag and rebinds every cell, so the overlay and check mark of all cells
 * appear or vanish together. Selection lives in each item's checked flag, so it survives rebinding
 * and can be read back from the data list.
 */
package app.ui.vip

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralvemex.loveplaylet.R
import com.ralvemex.loveplaylet.mvp.model.VedioBean
import image.ImageLoader

/**
 * Follow grid cells. In edit mode an overlay covers each cell and a tap on it toggles the
 * video's checked flag, shown by the check mark.
 */
class FollowAdapter(private val activity: FragmentActivity) : BaseQuickAdapter<VedioBean, BaseViewHolder>(R.layout.item_follow) {

    private var editing = false

    fun setEditMode(editMode: Boolean) {
        editing = editMode
        notifyDataSetChanged()
    }

    fun isEditMode(): Boolean = editing

    override fun convert(holder: BaseViewHolder, item: VedioBean) {
        ImageLoader.load(activity, item.coverImage, holder.getView<ImageView>(R.id.iv_follow_cover))
        holder.setText(R.id.tv_follow_title, item.title)
        holder.setText(R.id.tv_follow_index, "看到第${item.seeIndex}集")
        val check = holder.getView<TextView>(R.id.tv_follow_check)
        val mask = holder.getView<View>(R.id.v_follow_mask)
        check.visibility = if (editing) View.VISIBLE else View.GONE
        // The mask copies the check mark's visibility, so both are shown only in edit mode.
        mask.visibility = check.visibility
        check.text = if (item.isChecked) "✓" else ""
        // The listener is set again on every bind, replacing one left from the cell's previous
        // item. It updates the check text in place rather than notifying the adapter.
        mask.setOnClickListener {
            item.isChecked = !item.isChecked
            check.text = if (item.isChecked) "✓" else ""
        }
    }
}
