/*
 * Serves the episode player's requests: the drama's episode index, the lucky progress, the collect
 * state and reward unlocks. Each answer goes to its VideoView callback, and only on success.
 */
package presenter

import com.ralvemex.loveplaylet.mvp.model.IndexList
import com.ralvemex.loveplaylet.mvp.model.NineShowBean
import com.ralvemex.loveplaylet.utils.SpStore
import contract.VideoView

class VideoPresenter : BasePresenter<VideoView>() {

    fun loadVideoIndex(id: String) =
        request("drama/index", mapOf("vedioId" to id), IndexList::class.java) { onIndexLoaded(it) }

    fun loadNineShow() = request("lucky", emptyMap(), NineShowBean::class.java) { onLuckyInfo(it) }

    fun collect(id: String) = request("drama/collect", mapOf("vedioId" to id), Any::class.java) { onCollected() }

    fun cancelCollect(id: String) =
        request("drama/uncollect", mapOf("vedioId" to id), Any::class.java) { onCollectCancelled() }

    /**
     * Reports a verified reward ([map] holds "vedioId", optionally "num" = the episode to unlock); the view
     * gets only the newly unlocked episodes. Counts the ad in VEDIO_AD_COUNT.
     */
    fun reportReward(map: HashMap<String, Any>) {
        val sp = SpStore.store()
        // Counted before the request, so a failed report still counts; VideoStatsManager later
        // sends this total.
        sp.putInt("VEDIO_AD_COUNT", sp.getInt("VEDIO_AD_COUNT", 0) + 1)
        // The map's entries are sent unchanged as form fields.
        request("drama/reward", map, IndexList::class.java) { onMoreEpisodesLoaded(it) }
    }
}
