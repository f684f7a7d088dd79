/*
 * Shows the user's watch history as a list and lets them play an entry or toggle its favourite
 * state. Initialisation attaches the presenter, asks it for the history and wires the adapter onto
 * the shared records list. The presenter later calls showHistory to refill that list in place.
 * Favourite toggles change the local entry first and then tell the presenter. The presenter is
 * detached in onDestroy.
 */
package com.ralvemex.loveplaylet.ui.activitys

import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.ralvemex.loveplaylet.R
import com.ralvemex.loveplaylet.mvp.model.BannerList
import com.ralvemex.loveplaylet.mvp.model.VedioBean
import com.ralvemex.loveplaylet.ui.activitys.base.BaseActivity
import com.ralvemex.loveplaylet.ui.widgets.StickHeaderDecoration
import com.ralvemex.loveplaylet.utils.TimeUtils

import kotlinx.android.synthetic.main.activity_watch_record.*

import manager.PlayHistoryManager

import presenter.WatchRecordPresenter

import contract.WatchRecordView

import app.ui.vip.HistoryAdapter

class WatchRecordActivity : BaseActivity(), WatchRecordView {

    private val presenter by lazy { WatchRecordPresenter() }
    private var adapter: HistoryAdapter? = null
    /**
     * Backing list handed to the adapter through setNewInstance, so showHistory can mutate it and
     * only needs to notify the adapter.
     */
    private val records = ArrayList<VedioBean>()

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_watch_record
    }

    override fun initView() {
        presenter.attachView(this)
        tv_title.text = "观看记录"
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        iv_left_icon.setOnClickListener {
            onBackClick(it)
        }
        // Requested before the adapter exists; if results arrive that early, showHistory fills
        // records and its null-safe notify is skipped, and setNewInstance below still picks the
        // rows up.
        presenter.loadHistory()
        adapter = HistoryAdapter()
        val emptyView = LayoutInflater.from(this).inflate(R.layout.item_empty_history, null)
        adapter!!.setEmptyView(emptyView)
        adapter!!.setNewInstance(records)
        adapter!!.setOnItemClickListener { quickAdapter, view, position ->
            onItemClick(quickAdapter, view, position)
        }
        adapter?.setOnCollectListener(object : HistoryAdapter.OnCollectListener {
            override fun onCollectClick(position: Int) {
                // A collect value of 0 means not collected, and any other value counts as
                // collected, so a tap flips 0 to 1 or anything else to 0. The flag changes locally
                // before the presenter call, so the row updates at once.
                if (records[position].getCollect() == 0) {
                    records[position].setCollect(1)
                    presenter.collect(records[position].getVedioId().toString() + "")
                } else {
                    records[position].setCollect(0)
                    presenter.cancelCollect(records[position].getVedioId().toString() + "")
                }
                adapter?.notifyItemChanged(position);
            }

        })
        rv_watch_record.layoutManager = LinearLayoutManager(this)
        rv_watch_record.addItemDecoration(StickHeaderDecoration(this))
        rv_watch_record.adapter = adapter
    }

    private fun onItemClick(
        quickAdapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // The tapped entry is handed on as is; records and the adapter hold the same list, so the
        // position matches.
        PlayHistoryManager.playVideo(this, records[position])
    }

    private fun onBackClick(view: View) {
        finish()
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun showEmpty() {
    }

    override fun showError() {
    }

    override fun onComplete() {
    }

    override fun showHistory(historyBean: BannerList) {
        records.clear()
        for (bean in historyBean.list) {
            // The stored time is multiplied by 1000 before formatting, e.g. 60 becomes 60000. The
            // result overwrites topTabsReamrk on each entry.
            bean.topTabsReamrk = TimeUtils.formatTime(bean.seeUpdateTime * 1000)
            records.add(bean)
        }
        adapter?.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
}
