// Stand-in for the ad aggregator's loader: loadAd fetches a rewarded ad for later; it shows nothing and reports nothing.
package adsdk;

import android.app.Activity;
import com.ralvemex.loveplaylet.ad.AdCallback;
import java.util.HashMap;
import java.util.Map;

public final class AdSdkLoader {
    private static final AdSdkLoader INSTANCE = new AdSdkLoader();
    private final Map<String, Integer> loaded = new HashMap<>();

    public static AdSdkLoader getInstance() {
        return INSTANCE;
    }

    public synchronized void loadAd(Activity activity, AdCallback callback, String carrierType) {
        loaded.merge(carrierType, 1, Integer::sum);
    }

    /** Uses up one ad loaded earlier for carrierType; false when none is left. */
    synchronized boolean take(String carrierType) {
        Integer n = loaded.get(carrierType);
        if (n == null || n == 0) return false;
        loaded.put(carrierType, n - 1);
        return true;
    }
}
