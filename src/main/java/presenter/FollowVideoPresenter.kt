/*
 * Loads the follow list for its view and deletes follows by sending their ids joined with commas.
 * After a delete the view is asked to reload, and a failed request never reaches the view.
 */
package presenter

import com.ralvemex.loveplaylet.mvp.model.BannerList
import contract.FollowVideoView

class FollowVideoPresenter : BasePresenter<FollowVideoView>() {

    fun loadFollowList() {
        view?.showLoading()
        request("follow/list", emptyMap(), BannerList::class.java) { showFollowList(it) }
    }

    /** Removes the dramas [ids] from the follow list, then asks the view to reload. */
    fun deleteFollows(ids: ArrayList<String>) =
        request("follow/delete", mapOf("ids" to ids.joinToString(",")), Any::class.java) { refreshData() }
}
