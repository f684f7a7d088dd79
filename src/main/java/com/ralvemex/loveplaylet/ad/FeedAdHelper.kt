/*
 * Requests one feed ad for a fixed code id, renders it, and on render success places its view into
 * the given container. The object remembers the last ad it showed, so each new ad replaces and
 * destroys the previous one. Load and render failures are ignored and leave the container as it
 * was.
 */
package com.ralvemex.loveplaylet.ad

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener
import com.ralvemex.loveplaylet.utils.DensityUtils

/** Loads one feed ad and shows it in a container (the home page's banner ad). */
object FeedAdHelper {

    private const val CODE_ID = "102459445"
    private var shown: TTFeedAd? = null

    fun showBannerAd(activity: Activity, container: FrameLayout) {
        val slot = AdSlot.Builder().setCodeId(CODE_ID).setAdCount(1).build()
        TTAdSdk.getAdManager().createAdNative(activity).loadFeedAd(slot, object : TTAdNative.FeedAdListener {
            override fun onError(code: Int, message: String?) {}

            override fun onFeedAdLoad(ads: List<TTFeedAd>?) {
                // A null or empty list ends the request silently.
                val ad = ads?.firstOrNull() ?: return
                ad.setExpressRenderListener(object : MediationExpressRenderListener {
                    override fun onAdClick() {}

                    override fun onAdShow() {}

                    override fun onRenderFail(view: View?, msg: String?, code: Int) {}

                    override fun onRenderSuccess(view: View?, width: Float, height: Float, isExpress: Boolean) {
                        val adView = ad.adView ?: return
                        // A finishing activity gets nothing attached, and shown is left unchanged.
                        if (activity.isFinishing) return
                        // The ad shown before is replaced and released.
                        shown?.takeIf { it !== ad }?.destroy()
                        shown = ad
                        // The ad view is detached from any earlier parent before it is added,
                        // since a view may have only one parent.
                        DensityUtils.removeFromParent(adView)
                        container.removeAllViews()
                        container.addView(adView)
                    }
                })
                // render starts the express rendering, whose result arrives in the listener above.
                ad.render()
            }
        })
    }
}
