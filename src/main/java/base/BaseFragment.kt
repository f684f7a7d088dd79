/*
 * Gives subclasses a fixed order: the layout is inflated without attaching, then initPresenter
 * runs before loadData each time the view is created. onResumeLoad and stopBanner are paired over
 * both resume/pause and show/hide, so a fragment that resumes while hidden does not reload.
 */
package base

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

/**
 * Base of the app's fragments: inflates [getLayoutId], then runs [initPresenter] and [loadData].
 * [onResumeLoad] runs when the fragment resumes while shown or is shown again; [stopBanner] when it
 * pauses or is hidden.
 */
abstract class BaseFragment : Fragment() {

    abstract fun getLayoutId(): Int

    open fun initPresenter() {}

    open fun loadData() {}

    open fun onResumeLoad() {}

    open fun stopBanner() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPresenter()
        // This runs again whenever the view is recreated, for example after the fragment returns
        // from the back stack.
        loadData()
    }

    override fun onResume() {
        super.onResume()
        if (!isHidden) onResumeLoad()
    }

    override fun onPause() {
        super.onPause()
        // This is called on every pause, even when the fragment is already hidden, so stopBanner
        // can run twice in a row.
        stopBanner()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing a fragment that is not resumed does nothing here; onResume will call
        // onResumeLoad later.
        if (hidden) stopBanner() else if (isResumed) onResumeLoad()
    }

    fun openActivity(cls: Class<*>, bundle: Bundle? = null) {
        // requireContext throws when the fragment is not attached.
        val intent = Intent(requireContext(), cls)
        bundle?.let { intent.putExtras(it) }
        startActivity(intent)
    }
}
