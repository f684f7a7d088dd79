/*
 * Feed callbacks from RecommendPresenter. Each load begins with onRefreshStart, and each answer,
 * good or bad, begins with onRefreshEnd.
 */
package contract

import com.ralvemex.loveplaylet.mvp.model.BannerList

interface RecommendView {
    fun onBannerListLoaded(list: BannerList)
    fun onRetry()
    fun onEmptyData()
    fun onRefreshStart()
    fun onRefreshEnd()
    fun onLoadFailed()
}
