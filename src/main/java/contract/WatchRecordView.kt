/*
 * History callbacks from WatchRecordPresenter. Each load ends with onComplete, after the list,
 * showEmpty or showError.
 */
package contract

import com.ralvemex.loveplaylet.mvp.model.BannerList

interface WatchRecordView {
    fun showLoading()
    fun hideLoading()
    fun showEmpty()
    fun showError()
    fun onComplete()
    fun showHistory(historyBean: BannerList)
}
