/*
 * Shows a full-screen video ad as an interstitial on the given activity and passes its show, click
 * and close events to the AdRenderCallback. The listener is set before showFullScreenVideoAd so
 * that this show's events reach it. A show also reports the cpm and the AdShowed event under the
 * Interstitial position.
 */
package com.caldario.android.ad.core.interstitial

import android.app.Activity
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.caldario.android.ad.core.AdRenderCallback
import com.caldario.android.ad.core.AdRenderer
import com.caldario.android.ad.repository.ReportHelper
import com.caldario.android.ad.utils.AdLog

private const val LOG_TAG = "CJAdSdk.AdLoad.Interstitial"

internal class InterstitialAdRenderer(private val activity: Activity) :
    AdRenderer<InterstitialAd, AdRenderCallback> {

    override fun render(ad: InterstitialAd, renderCallback: AdRenderCallback) {
        val nativeAd = ad.nativeAd
        // A null mediation manager counts as not ready, the same as isReady being false: nothing
        // is shown and the callback gets code -1.
        if (nativeAd.mediationManager?.isReady != true) {
            AdLog.d(LOG_TAG, "interstitial ad is not ready to show, skip.")
            renderCallback.onAdShowFail(-1, "interstitial ad is not ready.")
            return
        }
        nativeAd.setFullScreenVideoAdInteractionListener(object :
            TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
            override fun onAdShow() {
                AdLog.d(LOG_TAG, "interstitial ad onAdShow")
                // Reporting is skipped when no show ecpm is available.
                nativeAd.mediationManager?.showEcpm?.let { ReportHelper.reportAdShowed(ad.requestId, it.sdkName, it.ecpm, ReportHelper.AdPositionType.Interstitial) }
                // A full-screen ad has no container here, so its size is reported as 0 by 0.
                renderCallback.onAdShow(ad, 0, 0)
            }

            override fun onAdVideoBarClick() {
                renderCallback.onAdClicked(ad)
            }

            override fun onAdClose() {
                AdLog.d(LOG_TAG, "interstitial ad onAdClose")
                renderCallback.onAdClosed(ad)
            }

            // Completion and skip need no handling, because only the close event ends the ad.
            override fun onVideoComplete() = Unit

            override fun onSkippedVideo() = Unit
        })
        nativeAd.showFullScreenVideoAd(activity)
    }
}
