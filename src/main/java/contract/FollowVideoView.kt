/*
 * Callbacks used by FollowVideoPresenter: a spinner before loading, the loaded list, and a reload
 * request after deletions.
 */
package contract

import com.ralvemex.loveplaylet.mvp.model.BannerList

interface FollowVideoView {
    fun showFollowList(bannerList: BannerList)
    fun showLoading()
    fun refreshData()
    fun exitEditMode()
}
