// Stand-in for the ad SDK's loader: a load answers on the main looper with getAdCount() plain ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    public interface DrawFeedAdListener {
        void onError(int code, String message);

        void onDrawFeedAdLoad(List<TTDrawFeedAd> ads);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadDrawFeedAd(AdSlot slot, DrawFeedAdListener listener) {
        main.post(() -> {
            List<TTDrawFeedAd> ads = new ArrayList<>();
            // Ads are built locally, one per requested count, with no request to the ad network,
            // which the real loader makes.
            for (int i = 0; i < slot.getAdCount(); i++) ads.add(new TTDrawFeedAd(context, slot));
            if (ads.isEmpty()) listener.onError(20001, "no ad requested for " + slot.getCodeId());
            else listener.onDrawFeedAdLoad(ads);
        });
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        main.post(() -> {
            List<TTFeedAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.getAdCount(); i++) ads.add(new TTFeedAd(context, slot));
            if (ads.isEmpty()) listener.onError(20001, "no ad requested for " + slot.getCodeId());
            else listener.onFeedAdLoad(ads);
        });
    }
}
