/*
 * Starts one of two player activities for a drama and keeps the last watched drama as JSON in
 * SpStore under one key. playVideo picks the activity by isRecommendVedio and sends the bean as
 * JSON together with the next flag. save stores the drama locally and posts history/save in the
 * background. hasCacheVideo is true only when the stored JSON parses back into a bean.
 */
package manager

import android.app.Activity
import android.content.Intent
import com.ralvemex.loveplaylet.mvp.model.VedioBean
import com.ralvemex.loveplaylet.utils.SpStore
import com.ralvemex.loveplaylet.video.tx.TxVideoActivity
import com.ralvemex.loveplaylet.video.tx.newrecommend.NewTxVideoActivity
import com.ralvemex.loveplaylet.utils.JsonUtils
import presenter.Api

/** Opens the player and keeps the last watched drama (the home "continue watching" bar). */
object PlayHistoryManager {
    private const val KEY = "CACHE_VIDEO"

    /** Opens [bean] in the episode player (a recommend drama in the recommend player); [next] starts one past recommendIndex. */
    fun playVideo(activity: Activity, bean: VedioBean?, next: Boolean = false) {
        if (bean == null) return
        val player = if (bean.isRecommendVedio) NewTxVideoActivity::class.java else TxVideoActivity::class.java
        activity.startActivity(
            Intent(activity, player).putExtra("VEDIO_BEAN", JsonUtils.toJson(bean)).putExtra("VEDIO_NEXT", next)
        )
    }

    /** Keeps [bean] as the last watched drama and reports its seeIndex to the server's watch history. */
    fun save(bean: VedioBean) {
        SpStore.store().putString(KEY, JsonUtils.toJson(bean))
        // There is no result callback: a failed report is only logged by Api.async, and the local
        // copy is kept anyway.
        Api.async({ Api.call("history/save", mapOf("vedioId" to bean.vedioId, "seeIndex" to bean.seeIndex), Any::class.java) })
    }

    fun hasCacheVideo(): Boolean = getCacheVideo() != null

    fun getCacheVideo(): VedioBean? = JsonUtils.fromJson(SpStore.store().getString(KEY, null), VedioBean::class.java)

    fun clearCache() = SpStore.store().putString(KEY, null)
}
