/*
 * Receives the parsed answer of each home endpoint from HomePresenter, one method per endpoint.
 * Calls come on the main thread, only while the view is attached and only when the call succeeded;
 * a failed call triggers none of them.
 */
package contract

import com.ralvemex.loveplaylet.mvp.model.BannerList
import com.ralvemex.loveplaylet.mvp.model.HotStyleTypesList
import com.ralvemex.loveplaylet.mvp.model.IndexList
import com.ralvemex.loveplaylet.mvp.model.NineShowBean
import com.ralvemex.loveplaylet.mvp.model.RecoBean

interface HomeView {
    fun onRecoLoaded(bean: RecoBean?)
    fun onIndexLoaded(data: IndexList?)
    fun onHotStyleTypes(data: HotStyleTypesList)
    fun onNineShow(data: NineShowBean)
    fun onVideos(data: BannerList?)
    fun onBanners(data: BannerList?)
}
