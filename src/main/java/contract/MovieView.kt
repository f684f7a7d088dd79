/*
 * Callbacks from PicContentPresenter for one category page. onEmptyData comes both on a failed
 * load and on an empty first page.
 */
package contract

import com.ralvemex.loveplaylet.mvp.model.BannerList

interface MovieView {
    fun showList(data: BannerList)
    fun onEmptyData()
}
