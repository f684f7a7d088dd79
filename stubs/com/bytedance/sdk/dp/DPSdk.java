// Stand-in for the content SDK's entry point: init reads the settings asset; start reports whether it was read.
package com.bytedance.sdk.dp;

import android.content.Context;
import android.util.Log;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;

public final class DPSdk {
    public interface StartListener {
        void onStartComplete(boolean success, String message);
    }

    private static String problem = "not initialised";

    private DPSdk() {
    }

    public static synchronized void init(Context context, String settingsAssetName, DPSdkConfig config) {
        try (InputStream in = context.getAssets().open(settingsAssetName)) {
            new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            problem = null;
        } catch (Exception e) {
            problem = settingsAssetName + ": " + e.getMessage();
        }
        if (config.isDebug()) Log.d("DPSdk", "settings " + (problem == null ? "read" : problem));
    }

    /** Answers directly (on the calling thread). */
    public static synchronized void start(StartListener listener) {
        listener.onStartComplete(problem == null, problem == null ? "started" : problem);
    }
}
