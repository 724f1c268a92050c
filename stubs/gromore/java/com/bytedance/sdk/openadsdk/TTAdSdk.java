// Stand-in for the GroMore ad SDK's entry point (TTAdSdk), not the real SDK.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Entry point: init() keeps the config, start() answers on the main thread: success when init
 * was given an app id, fail otherwise. No network.
 */
public final class TTAdSdk {

    /** Answers start(); called on the main thread. */
    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    /** Code given to Callback.fail when init was not called with an app id. */
    public static final int ERROR_NO_APP_ID = 4000;

    private static volatile TTAdConfig config;
    private static final TTAdManager AD_MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    /**
     * The context is not used here; only the config is kept.
     */
    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static void start(Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            TTAdConfig current = config;
            if (current == null || current.getAppId() == null || current.getAppId().isEmpty()) {
                callback.fail(ERROR_NO_APP_ID, "no app id, call init with an app id first");
            } else {
                callback.success();
            }
        });
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
