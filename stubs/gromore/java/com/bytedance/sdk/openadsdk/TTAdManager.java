// Stand-in for the GroMore ad SDK's ad manager (TTAdManager), not the real SDK.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Hands out ad loaders; the ads' views are made with the context given here. */
public final class TTAdManager {
    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new StandInAdNative(context);
    }
}
