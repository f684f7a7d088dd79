/*
 * Hosts three tab pages in one container and switches between them with fragment show and hide, so
 * each page keeps its state once created. Nothing switches until the login callback sets ready and
 * shows the restored tab or the first one. The follow page, the adapter's edit mode and the
 * header's edit and delete controls are kept in step through two flags. showEditButton,
 * showFollowEmpty and the edit tap set those flags, and updateFollowBar turns them into
 * visibility.
 */
package com.ralvemex.loveplaylet.ui.activitys

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.ralvemex.loveplaylet.R
import com.ralvemex.loveplaylet.ui.activitys.base.BaseActivity
import com.ralvemex.loveplaylet.ui.fragment.FollowVideoFragment
import com.ralvemex.loveplaylet.ui.fragment.MainFragment
import com.ralvemex.loveplaylet.video.tx.TxVideoFragment
import manager.UserManager
import com.ralvemex.loveplaylet.AppState

/**
 * Main screen: home, recommend and follow tabs in one container, switched by show/hide. A tab's
 * fragment is added on its first selection, after login has finished.
 */
class MainActivity : BaseActivity() {

    /**
     * Array position is the tab index used throughout: in the fragment tag TAG plus index, in
     * newPage and in the label colours, with 2 meaning follow.
     */
    private val tabIds = intArrayOf(R.id.tv_main_tab_home, R.id.tv_main_tab_recommend, R.id.tv_main_tab_follow)
    /**
     * Stays false until login completes, and switchTab returns early before that, so taps on the
     * tabs do nothing.
     */
    private var ready = false
    private var current = 0
    // Follow header state: edit control offered, and delete control shown while editing.
    private var editShown = false
    private var editing = false

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initView() {
        tabIds.forEachIndexed { i, id -> findViewById<View>(id).setOnClickListener { switchTab(i) } }
        // Entering edit mode swaps the controls: edit hides and delete shows, until showEditButton
        // or showFollowEmpty resets them.
        findViewById<View>(R.id.tv_main_edit).setOnClickListener {
            followFragment()?.adapter?.setEditMode(true)
            editShown = false
            editing = true
            updateFollowBar()
        }
        findViewById<View>(R.id.tv_main_delete).setOnClickListener { followFragment()?.delete() }
        UserManager.getInstance().login {
            // The login result can arrive after the screen has closed, and fragment work would
            // then act on a finished activity.
            if (isFinishing || isDestroyed) return@login
            ready = true
            // After a recreation the fragment manager has restored the pages: keep the tab shown then.
            val restored = supportFragmentManager.findFragmentByTag(TAG + AppState.currentTab) != null
            switchTab(if (restored) AppState.currentTab else 0)
        }
    }

    /** Shows tab [index] (0 home, 1 recommend, 2 follow) and hides the others. */
    fun switchTab(index: Int) {
        if (!ready) return
        // Set before the transaction: MainFragment reads it when its hidden state changes.
        current = index
        AppState.currentTab = index
        val fm = supportFragmentManager
        // Read before the transaction, because after show the page is no longer hidden. It is true
        // only for a page that already existed and was hidden, never for one added now.
        val again = fm.findFragmentByTag(TAG + index)?.isHidden == true
        val t = fm.beginTransaction()
        for (i in tabIds.indices) {
            val f = fm.findFragmentByTag(TAG + i)
            if (i == index) {
                if (f == null) t.add(R.id.fl_main_container, newPage(i), TAG + i) else t.show(f)
            } else if (f != null && !f.isHidden) {
                t.hide(f)
            }
        }
        // Committing now lets the lookups below find the page just shown. State loss is allowed
        // because a switch can be requested from the login callback after the activity has saved
        // its state.
        t.commitNowAllowingStateLoss()
        // The follow page loads on resume, which show/hide does not bring: reload it when shown again.
        if (again) (fm.findFragmentByTag(TAG + index) as? FollowVideoFragment)?.refreshData()
        tabIds.forEachIndexed { i, id ->
            findViewById<TextView>(id).setTextColor(ContextCompat.getColor(this, if (i == index) R.color.red else R.color.color_gray))
        }
        updateFollowBar()
    }

    /** true offers the follow list's edit control; false hides it (the delete control stays while editing). */
    fun showEditButton(show: Boolean) {
        editShown = show
        // Delete stays only when the edit control is being hidden and the follow adapter is
        // already in edit mode; offering edit ends editing.
        editing = !show && followFragment()?.adapter?.isEditMode() == true
        updateFollowBar()
    }

    fun showFollowEmpty(isEmpty: Boolean) {
        // An empty list clears both flags so neither control is left on screen; a non-empty list
        // only redraws with the current flags.
        if (isEmpty) {
            editShown = false
            editing = false
        }
        updateFollowBar()
    }

    private fun updateFollowBar() {
        val follow = current == 2
        findViewById<View>(R.id.ll_main_follow_bar).visibility = if (follow) View.VISIBLE else View.GONE
        findViewById<View>(R.id.tv_main_edit).visibility = if (follow && editShown) View.VISIBLE else View.GONE
        findViewById<View>(R.id.tv_main_delete).visibility = if (follow && editing) View.VISIBLE else View.GONE
    }

    /**
     * Null until the follow tab has been opened once; callers use ?. so the edit and delete taps
     * do nothing then.
     */
    private fun followFragment() = supportFragmentManager.findFragmentByTag(TAG + 2) as? FollowVideoFragment

    /**
     * Any index other than 0 or 1 builds the follow page.
     */
    private fun newPage(index: Int): Fragment = when (index) {
        0 -> MainFragment()
        1 -> TxVideoFragment.newInstance()
        else -> FollowVideoFragment.newInstance()
    }

    companion object {
        private const val TAG = "main_tab_"
    }
}
