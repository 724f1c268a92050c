package com.caldario.android.ad.core.interstitial

import android.view.View
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.caldario.android.ad.core.Ad

/**
 * A GroMore full-screen video used as the interstitial; it shows in its own screen, so no view.
 */
internal class InterstitialAd(val nativeAd: TTFullScreenVideoAd, override val requestId: String) : Ad {

    override val adView: View?
        get() = null

    override fun destroy() {
        // With no mediation manager there is nothing to release.
        nativeAd.mediationManager?.destroy()
    }
}
