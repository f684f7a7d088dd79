package presenter

import com.ralvemex.loveplaylet.mvp.model.BannerList
import com.ralvemex.loveplaylet.mvp.model.HotStyleTypesList
import com.ralvemex.loveplaylet.mvp.model.IndexList
import com.ralvemex.loveplaylet.mvp.model.NineShowBean
import com.ralvemex.loveplaylet.mvp.model.RecoBean
import contract.HomeView
import manager.UserManager

/**
 * Fetches each home section from its own endpoint and passes the answer to the matching HomeView
 * method. The calls run in parallel and can answer in any order, and failures are silent.
 */
class HomePresenter : BasePresenter<HomeView>() {

    /** Refreshes UserManager's flags (VIP etc.) from the server. */
    fun checkVipStatus() = Api.async({ Api.call("user/info", emptyMap(), UserManager.Info::class.java) }) {
        // A failed call passes null, which update ignores, so the stored flags stay as they were.
        UserManager.getInstance().update(it)
    }

    /** The home list, the lucky progress and the recommend pop-up data. */
    fun loadVideos() {
        request("home/list", emptyMap(), BannerList::class.java) { onVideos(it) }
        request("lucky", emptyMap(), NineShowBean::class.java) { onNineShow(it) }
        request("home/reco", emptyMap(), RecoBean::class.java) { onRecoLoaded(it) }
    }

    /**
     * A refresh repeats the same three requests.
     */
    fun loadVideosRefresh() = loadVideos()

    /** The drama a guest starts with. */
    fun loadGuestIndex() = request("home/guest", emptyMap(), IndexList::class.java) { onIndexLoaded(it) }

    fun loadHotStyle() = request("home/categories", emptyMap(), HotStyleTypesList::class.java) { onHotStyleTypes(it) }

    fun loadBanners() = request("home/banners", emptyMap(), BannerList::class.java) { onBanners(it) }
}
