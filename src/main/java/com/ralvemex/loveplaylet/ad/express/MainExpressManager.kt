/*
 * Loads one category feed ad per addListener call and answers that listener. It keeps pending
 * listeners and delivered ads so release can cancel the first and destroy the second. Nothing is
 * cached or preloaded.
 */
package com.ralvemex.loveplaylet.ad.express

import com.bytedance.sdk.openadsdk.TTFeedAd

/** Feed ads of the category page's ad rows: each addListener loads one ad for that listener. */
class MainExpressManager private constructor() {
    companion object {
        private val shared by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MainExpressManager() }

        @JvmStatic
        fun instance(): MainExpressManager = shared
    }

    private val listeners = ArrayList<ExpressAdListener>()
    private val ads = ArrayList<TTFeedAd>()
    private var generation = 0 // bumped by release: answers of earlier loads are dropped

    /** Loads one ad; when it renders, listener.renderSuccess(layout), or loadFail on error (both posted). */
    fun addListener(listener: ExpressAdListener) {
        listeners.add(listener)
        val gen = generation
        loadExpressFeedAd("express_category") { ad, layout ->
            if (gen != generation || !listeners.remove(listener)) {
                ad?.destroy()
            } else if (ad == null || layout == null) {
                listener.loadFail()
            } else {
                ads.add(ad)
                listener.renderSuccess(layout)
            }
        }
    }

    fun release() {
        generation++
        listeners.clear()
        ads.forEach { it.destroy() }
        ads.clear()
    }
}
