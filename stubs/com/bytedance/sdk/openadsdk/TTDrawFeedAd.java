// Stand-in for the ad SDK's full-screen draw ad: a feed ad loaded by loadDrawFeedAd.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTDrawFeedAd extends TTFeedAd {
    TTDrawFeedAd(Context context, AdSlot slot) {
        super(context, slot);
    }
}
