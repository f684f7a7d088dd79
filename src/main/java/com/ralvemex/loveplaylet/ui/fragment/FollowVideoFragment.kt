/*
 * Shows the user's followed videos in a three-column grid inside MainActivity, which it casts its
 * host to. loadData attaches the presenter and builds the list, and onResume and refreshData ask
 * the presenter for the follow list. The presenter answers through showFollowList, which refills
 * the shared videos list. A long press enters edit mode, delete sends the checked video ids to the
 * presenter, and exitEditMode clears every check. Each method that calls into MainActivity needs
 * the fragment to be attached to that activity.
 */
package com.ralvemex.loveplaylet.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.ralvemex.loveplaylet.R
import com.ralvemex.loveplaylet.mvp.model.BannerList
import com.ralvemex.loveplaylet.mvp.model.VedioBean
import com.ralvemex.loveplaylet.ui.activitys.MainActivity

import base.BaseFragment

import manager.PlayHistoryManager

import presenter.FollowVideoPresenter

import contract.FollowVideoView

import app.ui.vip.FollowAdapter

class FollowVideoFragment : BaseFragment(), FollowVideoView {

    private val presenter by lazy { FollowVideoPresenter() }
    private val videos = ArrayList<VedioBean>()
    var adapter: FollowAdapter? = null
        private set

    override fun getLayoutId(): Int {
        return R.layout.fragment_follow_video
    }

    override fun showLoading() {

    }

    override fun loadData() {
        presenter.attachView(this)
        initView()
    }

    private fun setMainEditMode(mode: Boolean) {
        // Fails with a cast error if the host is not MainActivity, and throws if the fragment is
        // detached.
        val mainActivity = requireActivity() as MainActivity
        mainActivity.showEditButton(mode)
    }

    private fun setMainEmptyState(isEmpty: Boolean) {
        val mainActivity = requireActivity() as MainActivity
        mainActivity.showFollowEmpty(isEmpty)
    }

    private fun initView() {
        val emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.item_follow_empty, null)
        // The empty view's button switches MainActivity to tab index 1.
        emptyView.findViewById<View>(R.id.btn).setOnClickListener(::onEmptyButtonClick)
        requireView().findViewById<RecyclerView>(R.id.rv_follow).layoutManager = GridLayoutManager(requireContext(), 3)
        adapter = FollowAdapter(requireActivity())
        adapter?.setEmptyView(emptyView)
        // The adapter receives the videos list itself, so later changes to videos show up in
        // adapter.data.
        adapter?.setNewInstance(videos)
        adapter?.setOnItemLongClickListener { quickAdapter, view, position ->
            onItemLongClick(quickAdapter, view, position)
        }
        adapter?.setOnItemClickListener { quickAdapter, view, position ->
            onItemClick(quickAdapter, view, position)
        }
        requireView().findViewById<RecyclerView>(R.id.rv_follow).adapter = adapter
    }

    private fun onEmptyButtonClick(view: View) {
        val mainActivity = requireActivity() as MainActivity
        mainActivity.switchTab(1)
    }

    private fun onItemLongClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ): Boolean {
        // The pressed item becomes the first checked one. The adapter switches to edit mode, and
        // MainActivity's edit button is hidden while editing.
        videos[position].isChecked = true
        this.adapter?.setEditMode(true)
        setMainEditMode(false)
        return false
    }

    private fun onItemClick(
        quickAdapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // While editing, taps never start playback.
        if (adapter?.isEditMode() == true) return
        PlayHistoryManager.playVideo(requireActivity(), videos[position])
    }

    override fun showFollowList(bannerList: BannerList) {
        // The old items are dropped before each reload, so the list always mirrors the latest
        // response.
        videos.clear()
        if (bannerList.list.isEmpty()) {
            // An empty response only tells MainActivity to show its empty state; the adapter is
            // not refreshed in this branch.
            setMainEmptyState(true)
        } else {
            videos.addAll(bannerList.list)
            adapter?.setNewInstance(videos)
            setMainEditMode(true)
        }
        // Every reload leaves edit mode, whatever the result.
        adapter?.setEditMode(false)
    }

    fun delete() {
        adapter?.let {
            val keys = ArrayList<String>()
            // Reads the adapter's data, which is the same videos list, and collects the id of each
            // checked entry as a string. If nothing is checked, an empty list is still sent.
            for (bean in it.data) {
                if (bean.isChecked) {
                    keys.add(bean.vedioId.toString() + "")
                }
            }
            presenter.deleteFollows(keys)
        }
    }

    override fun refreshData() {
        presenter.loadFollowList()
        val mainActivity = requireActivity() as MainActivity
        // Shows the edit button right away, before the reloaded list arrives.
        mainActivity.showEditButton(true)
    }

    override fun onDetach() {
        super.onDetach()
        presenter.detachView()
    }

    override fun onResume() {
        super.onResume()
        presenter.loadFollowList()
    }

    override fun exitEditMode() {
        // Checks are cleared on the data before the adapter leaves edit mode, so the redrawn rows
        // show no selection.
        videos.forEach { it.isChecked = false }
        adapter?.setEditMode(false)
        setMainEditMode(true)
    }

    companion object {
        fun newInstance(): Fragment {
            // The fragment gets an empty argument bundle; it carries no parameters.
            val fragment = FollowVideoFragment()
            val bundle = Bundle()
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
