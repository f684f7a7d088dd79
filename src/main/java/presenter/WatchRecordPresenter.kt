/*
 * Loads the watch history for a WatchRecordView, and sends collect and uncollect without view
 * callbacks.
 */
package presenter

import com.ralvemex.loveplaylet.mvp.model.BannerList
import contract.WatchRecordView

class WatchRecordPresenter : BasePresenter<WatchRecordView>() {

    /** The watch history, newest first (seeUpdateTime in seconds). */
    fun loadHistory() {
        view?.showLoading()
        // A failure shows the error and an empty list shows the empty state; both paths hide
        // loading first and call onComplete last.
        request("history/list", emptyMap(), BannerList::class.java, fail = { hideLoading(); showError(); onComplete() }) {
            hideLoading()
            if (it.list.isEmpty()) showEmpty() else showHistory(it)
            onComplete()
        }
    }

    fun collect(id: String) = request("drama/collect", mapOf("vedioId" to id), Any::class.java) {}

    fun cancelCollect(id: String) = request("drama/uncollect", mapOf("vedioId" to id), Any::class.java) {}
}
