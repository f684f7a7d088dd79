/*
 * Lists VIP plans, each with a title, a label chosen by trial, the current price and a
 * struck-through old price. selectedPosition decides which row gets the highlighted background and
 * the orange price. A row tap reports its position to mOnItemClickListener and redraws all rows.
 * The adapter never changes selectedPosition itself, so the listener must update it for the
 * highlight to move. setItemClickListener must be called before any row is tapped, because the
 * click handler reads that lateinit field.
 */
package app.ui.vip

import android.content.Context
import android.graphics.Paint
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ralvemex.loveplaylet.R
import com.ralvemex.loveplaylet.mvp.model.VipBean
import com.ralvemex.loveplaylet.utils.DensityUtils

class VipAdapter(private val vipList: List<VipBean.ListBean>) :
    RecyclerView.Adapter<VipAdapter.VipViewHolder>() {
    /**
     * Taken from the parent in onCreateViewHolder and read in onBindViewHolder for colors. This
     * works because RecyclerView creates a holder before binding it.
     */
    lateinit var context: Context
    interface OnVipItemClickListener {
        fun onItemClick(position: Int)
    }

    lateinit var mOnItemClickListener: OnVipItemClickListener//对外提供点击事件回调


    override fun getItemCount(): Int {
        return vipList.size
    }

    override fun onBindViewHolder(holder: VipViewHolder, position: Int) {
        var vipBean = vipList[position]
        holder.titleView.text = vipBean.title

        // A nonzero trial gives a centered label with no padding. A zero trial gives an
        // end-aligned label with 10dp end padding.
        if (vipBean.trial!=0){
            holder.labelView.setPadding(0, 0, 0, 0)
            holder.labelView.text="限时特惠"
            holder.labelView.gravity= Gravity.CENTER
            holder.labelView.setBackgroundResource(R.mipmap.ic_vip_lable)
        }else{
            holder.labelView.setPadding(0, 0, DensityUtils.dp2px(10), 0)
            holder.labelView.gravity= Gravity.END or Gravity.CENTER_VERTICAL
            holder.labelView.text="可微信支付"
            holder.labelView.setBackgroundResource(R.mipmap.ic_vip_lable_wx)
        }
        holder.curMoneyView.text = "￥" + vipBean.price
        if (vipBean.oldPrice > 0) {
            holder.moneyView.visibility = View.VISIBLE
            holder.moneyView.paint.flags =
                Paint.STRIKE_THRU_TEXT_FLAG //设置TextView文字中间划横线(设置Paint.STRIKE_THRU_TEXT_FLAG) Paint.UNDERLINE_TEXT_FLAG：设置TextView文字带下划线
            // Prices under 1 print as stored, so 0.5 shows 0.5. Other prices are rounded to whole
            // numbers, so 29.9 shows 30.
            if (vipBean.oldPrice < 1) {
                holder.moneyView.text = "原价：" + vipBean.oldPrice
            } else {
                holder.moneyView.text =
                    "原价：" + String.format(
                        "%.0f",
                        vipBean.oldPrice
                    )
            }
        } else {
            // INVISIBLE rather than GONE, so the old-price view keeps its space.
            holder.moneyView.visibility = View.INVISIBLE
        }

        // position is fixed when the row is bound. The full refresh rebinds every row, so the
        // highlight follows whatever selectedPosition the listener leaves.
        holder.rootLayout.setOnClickListener {
            mOnItemClickListener.onItemClick(position)
            notifyDataSetChanged()
        }
        if (selectedPosition == position) { //判断是否选中
            holder.rootLayout.setBackgroundResource(R.mipmap.ic_vip_selected)
            holder.curMoneyView.setTextColor(ContextCompat.getColor(context, R.color.color_FD7E0E))
        } else {
            holder.rootLayout.setBackgroundResource(R.drawable.shape_vip_adapter_none)
            holder.curMoneyView.setTextColor(ContextCompat.getColor(context, R.color.white))

        }
        holder.itemView.tag = position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VipViewHolder {
        context = parent.context
        val inflater = LayoutInflater.from(context)
        val layout: View = inflater.inflate(R.layout.item_rv_vip, parent, false)
        return VipViewHolder(layout)
    }

    var selectedPosition = 0

    inner class VipViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootLayout: LinearLayout = itemView.findViewById(R.id.rlVipItemRoot)
        val curMoneyView: TextView = itemView.findViewById(R.id.tvVipItemCurMoney)
        val moneyView: TextView = itemView.findViewById(R.id.tvVipItemMoney)
        val titleView: TextView = itemView.findViewById(R.id.tvVipItemTitle)
        val labelView: TextView = itemView.findViewById(R.id.tvVipItemLable)
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order. selectedPosition
     * must therefore stay declared above this block, or its initial 0 would overwrite the choice.
     * If no plan has activityType 1, index 0 stays selected.
     */
    init {
        // preselect the first item with activityType 1
        if (vipList != null && vipList.size > 0) {
            for (i in 0..vipList.size - 1) {
                if (vipList[i].activityType == 1) {
                    selectedPosition = i
                    break
                }

            }
        }
    }

    fun setItemClickListener(listener: OnVipItemClickListener) {
        mOnItemClickListener = listener
    }
}
