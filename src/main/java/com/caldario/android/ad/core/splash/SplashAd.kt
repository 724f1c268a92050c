package com.caldario.android.ad.core.splash

import android.view.View
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.caldario.android.ad.core.Ad

/**
 * A GroMore splash ad; isColdLaunch decides whether its reports go out as Splash or ReSplash.
 */
internal class SplashAd(
    val csjSplashAd: CSJSplashAd,
    override val requestId: String,
    val isColdLaunch: Boolean
) : Ad {

    override val adView: View?
        get() = csjSplashAd.splashView

    /**
     * Does nothing when there is no mediation manager.
     */
    override fun destroy() {
        csjSplashAd.mediationManager?.destroy()
    }
}
