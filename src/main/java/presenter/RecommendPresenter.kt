/*
 * Pages through the recommend feed three items at a time for a RecommendView. collect and
 * uncollect are sent without telling the view.
 */
package presenter

import com.ralvemex.loveplaylet.mvp.model.BannerList
import contract.RecommendView

class RecommendPresenter : BasePresenter<RecommendView>() {
    private var page = 0

    /** Loads the next page of the recommend feed. */
    fun loadData() {
        val next = page + 1
        view?.onRefreshStart()
        request("recommend/feed", mapOf("page" to next, "size" to PAGE_SIZE), BannerList::class.java,
            fail = { onRefreshEnd(); onLoadFailed() }) {
            onRefreshEnd()
            if (it.list.isEmpty()) {
                onEmptyData()
            } else {
                // page advances only on a non-empty answer, so a failed or empty load asks for the
                // same page next time: if page is 2 and loading page 3 fails, the next call asks
                // for 3 again.
                page = next
                onBannerListLoaded(it)
            }
        }
    }

    fun collectVideo(id: String) = request("drama/collect", mapOf("vedioId" to id), Any::class.java) {}

    fun cancelCollect(id: String) = request("drama/uncollect", mapOf("vedioId" to id), Any::class.java) {}

    private companion object {
        const val PAGE_SIZE = 3
    }
}
