// Stand-in for the ad aggregator's show API: a full-screen ad overlay, and a rewarded ad that reports shown, reward, closed.
package adsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import com.ralvemex.loveplaylet.ad.AdCallback;
import java.util.HashMap;
import java.util.UUID;

public final class AdManagerProxy {
    /** How long the overlay of show() stays unless tapped. */
    public static final long OVERLAY_MS = 3000;
    private static final AdManagerProxy INSTANCE = new AdManagerProxy();
    private final Handler main = new Handler(Looper.getMainLooper());
    private int shows;

    public static AdManagerProxy getInstance() {
        return INSTANCE;
    }

    public int getShowCount() {
        return shows;
    }

    /** Lays an "广告" overlay over the activity's content; it leaves on tap or after OVERLAY_MS. */
    public void show(Activity activity, boolean isCache) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) return;
        shows++;
        TextView overlay = new TextView(activity);
        overlay.setText(isCache ? "广告 (缓存)" : "广告");
        overlay.setTextColor(Color.WHITE);
        overlay.setBackgroundColor(0xEE202020);
        overlay.setGravity(Gravity.CENTER);
        Runnable close = () -> content.removeView(overlay);
        overlay.setOnClickListener(v -> close.run());
        content.addView(overlay, new ViewGroup.LayoutParams(-1, -1));
        main.postDelayed(close, OVERLAY_MS);
    }

    /** Posts onAdShown(), onRewardVerify({carrierType, transId, fromCache}), onAdClosed() in that order. */
    public void showWithCarrier(Activity activity, AdCallback callback, String carrierType) {
        boolean fromCache = AdSdkLoader.getInstance().take(carrierType);
        main.post(() -> {
            if (callback == null) return;
            callback.onAdShown();
            HashMap<String, Object> data = new HashMap<>();
            data.put("carrierType", carrierType);
            data.put("transId", UUID.randomUUID().toString());
            data.put("fromCache", fromCache);
            callback.onRewardVerify(data);
            callback.onAdClosed();
        });
    }
}
