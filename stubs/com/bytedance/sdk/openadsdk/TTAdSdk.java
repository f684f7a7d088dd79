// Stand-in for the ad SDK's entry point: getAdManager().createAdNative(context) hands out ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static final Manager MANAGER = new Manager();

    private TTAdSdk() {
    }

    public static Manager getAdManager() {
        return MANAGER;
    }

    public static final class Manager {
        /** A null context falls back to the application's. */
        public TTAdNative createAdNative(Context context) {
            return new TTAdNative(context != null ? context.getApplicationContext()
                    : com.ralvemex.loveplaylet.MintsApplication.getContext());
        }
    }
}
