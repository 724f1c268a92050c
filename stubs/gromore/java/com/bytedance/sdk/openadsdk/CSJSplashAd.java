// Stand-in for the GroMore ad SDK's splash ad (CSJSplashAd), not the real SDK.
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public interface CSJSplashAd {

    MediationBaseManager getMediationManager();

    View getSplashView();

    /** Puts the splash view into the container; the listener then hears show and, later, close. */
    void showSplashView(ViewGroup container);

    void setSplashAdListener(SplashAdListener listener);

    interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}
