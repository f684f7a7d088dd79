/*
 * Loads the plans through VipPresenter when the screen opens, shows them in a three-column grid
 * and keeps one selected through VipAdapter.selectedPosition. The buy button sends the selected
 * plan to presenter.buy. onPayResult closes the screen on success, or keeps it open with a toast
 * otherwise. The tip text depends only on whether VEDIO_ID was passed.
 */
package com.ralvemex.loveplaylet.ui.activitys

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralvemex.loveplaylet.R
import com.ralvemex.loveplaylet.mvp.model.VipBean
import com.ralvemex.loveplaylet.ui.activitys.base.BaseActivity

import contract.VipView
import presenter.VipPresenter

import app.ui.vip.VipAdapter

/**
 * VIP plans: the server's plans in a grid, a tap selects one, the buy button pays for the selected one.
 * Opened from the home page (IS_MAIN) or from a player (VEDIO_ID, THIRD_ID, IS_RECOMMEND).
 */
class VipActivity : BaseActivity(), VipView {

    private val presenter by lazy { VipPresenter() }
    /**
     * Kept in the same order as the adapter's list, so buy can index it with the adapter's
     * selected position.
     */
    private var plans: List<VipBean.ListBean> = emptyList()
    private var adapter: VipAdapter? = null
    private var vedioId: String? = null

    override fun parseArguments(bundle: Bundle?) {
        super.parseArguments(bundle)
        // Only VEDIO_ID is read here; an empty or missing value gives the all-dramas tip.
        vedioId = bundle?.getString("VEDIO_ID")
    }

    override fun getLayoutId(): Int = R.layout.activity_vip

    override fun initView() {
        // From a player the plans unlock that drama; from the home page they cover every drama.
        findViewById<TextView>(R.id.tv_vip_tip).text =
            if (vedioId.isNullOrEmpty()) "开通会员，畅看全部短剧" else "开通会员，解锁本剧全部剧集"
        findViewById<View>(R.id.iv_vip_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_vip_buy).setOnClickListener { buy() }
        findViewById<RecyclerView>(R.id.rv_vip).layoutManager = GridLayoutManager(this, 3)
        presenter.attachView(this)
        presenter.loadVipList()
    }

    override fun onVipList(list: List<VipBean.ListBean>) {
        plans = list
        // A new adapter per list, because VipAdapter preselects its plan when it is created.
        val vipAdapter = VipAdapter(list)
        vipAdapter.setItemClickListener(object : VipAdapter.OnVipItemClickListener {
            override fun onItemClick(position: Int) {
                vipAdapter.selectedPosition = position
            }
        })
        adapter = vipAdapter
        findViewById<RecyclerView>(R.id.rv_vip).adapter = vipAdapter
    }

    private fun buy() {
        // Before the first list arrives there is no adapter, and a tap does nothing.
        val selected = adapter?.selectedPosition ?: return
        // Out-of-range selections, such as -1 or a position past the last plan, send no purchase.
        if (selected in plans.indices) presenter.buy(this, plans[selected])
    }

    override fun onPayResult(paid: Boolean) {
        if (paid) {
            // The player's onResume sees the new VIP state and reloads its episodes.
            showToast("开通成功")
            finish()
        } else {
            // The screen stays open after an unpaid result, so another plan can be picked.
            showToast("支付未完成")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
}
