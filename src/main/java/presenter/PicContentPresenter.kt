/*
 * Loads one page of a category for a MovieView.
 */
package presenter

import com.ralvemex.loveplaylet.mvp.model.BannerList
import contract.MovieView

class PicContentPresenter : BasePresenter<MovieView>() {

    /** One page of category [videoType]; a page shorter than [pageSize] is the last. */
    fun loadVideoList(videoType: Int, pageNumber: Int, pageSize: Int) = request(
        "home/category", mapOf("videoType" to videoType, "page" to pageNumber, "size" to pageSize),
        BannerList::class.java, fail = { onEmptyData() }
    ) {
        // An empty first page gets onEmptyData and then showList with the empty list; an empty
        // later page gets only showList.
        if (pageNumber == 1 && it.list.isEmpty()) onEmptyData()
        showList(it)
    }
}
