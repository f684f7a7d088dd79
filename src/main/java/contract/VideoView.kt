/*
 * Callbacks from VideoPresenter for the episode player, called on the main thread and only on
 * success. Every method after the first three has an empty default, so a view overrides only the
 * ones it uses.
 */
package contract

import com.ralvemex.loveplaylet.mvp.model.IndexList
import com.ralvemex.loveplaylet.mvp.model.NineShowBean

interface VideoView {
    fun onIndexLoaded(index: IndexList)
    /** [index] holds only the newly unlocked episodes. */
    fun onMoreEpisodesLoaded(index: IndexList)
    fun onLuckyInfo(data: NineShowBean)
    fun onCollected() {}
    fun onCollectCancelled() {}
    fun onVipLoaded() {}
    fun onAdDismissed() {}
    fun onPayCompleted() {}
    fun onPayFailed() {}
    fun onLoadStart() {}
    fun onLoadEnd() {}
    fun onEmptyData() {}
    fun onRefreshStart() {}
    fun onRefreshEnd() {}
}
