// Stand-in for the ad SDK's feed ad: a plain "广告" view; render() reports success, then shown.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import java.util.HashMap;
import java.util.Map;

public class TTFeedAd {
    private final AdSlot slot;
    private final TextView adView;
    private MediationExpressRenderListener renderListener;
    private boolean destroyed;

    TTFeedAd(Context context, AdSlot slot) {
        this.slot = slot;
        adView = new TextView(context);
        adView.setText("广告");
        adView.setTextColor(Color.WHITE);
        adView.setBackgroundColor(0xFF3A3F4B);
        adView.setGravity(Gravity.CENTER);
        adView.setMinHeight(slot.getHeight());
    }

    /** Marks the ad dead: no more render answers; a view already placed stays where it is. */
    public void destroy() {
        destroyed = true;
        renderListener = null;
    }

    public Mediation getMediationManager() {
        return new Mediation();
    }

    public void setExpressRenderListener(MediationExpressRenderListener listener) {
        renderListener = listener;
    }

    public Map<String, Object> getMediaExtraInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("codeId", slot.getCodeId());
        info.put("muted", slot.isMuted());
        return info;
    }

    public View getAdView() {
        return destroyed ? null : adView;
    }

    /** Posts onRenderSuccess(adView, width, height, true) then onAdShow() to the listener set before. */
    public void render() {
        new Handler(Looper.getMainLooper()).post(() -> {
            MediationExpressRenderListener l = renderListener;
            if (l == null) return;
            // Rendering always succeeds here, and onRenderFail and onAdClick are never called,
            // though the real ad reports render failures and user clicks through them.
            l.onRenderSuccess(adView, slot.getWidth(), slot.getHeight(), true);
            l.onAdShow();
        });
    }

    public static class Mediation {
        public boolean isExpress() {
            return true;
        }
    }
}
