/*
 * Shared instance that sends the stored rewarded-ad total to the stats endpoint in the background;
 * VideoPresenter.reportReward increments that total. The count is not reset here, and a failure is
 * only logged.
 */
package manager

import com.ralvemex.loveplaylet.utils.SpStore
import presenter.Api

/** Sends the app's counters (rewarded ads watched) to the server. */
class VideoStatsManager private constructor() {

    fun syncStats() = Api.async({
        Api.call("stats", mapOf("adCount" to SpStore.store().getInt("VEDIO_AD_COUNT", 0)), Any::class.java)
    })

    companion object {
        private val INSTANCE = VideoStatsManager()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
