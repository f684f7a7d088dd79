package q4

import android.app.Activity
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.ralvemex.loveplaylet.ad.express.loadExpressFeedAd

/** Loads one feed ad and shows it in a container (the home page's banner ad). */
object FeedAdHelper {

    private const val CODE_ID = "102459445"
    private var shown: TTFeedAd? = null

    fun showBannerAd(activity: Activity, container: FrameLayout) {
        loadExpressFeedAd(CODE_ID) { ad, layout ->
            if (ad == null || layout == null || activity.isFinishing) return@loadExpressFeedAd
            // The ad shown before is replaced and released.
            shown?.destroy()
            shown = ad
            container.removeAllViews()
            container.addView(layout)
        }
    }
}
