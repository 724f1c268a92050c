/*
 * Renders a splash ad through its SDK's own view and passes show, click and close to the
 * AdRenderCallback, reporting the shown ad's cpm under Splash or ReSplash.
 */
package com.caldario.android.ad.core.splash

import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.caldario.android.ad.core.AdRenderCallback
import com.caldario.android.ad.core.AdRenderer
import com.caldario.android.ad.repository.ReportHelper
import com.caldario.android.ad.utils.AdLog

private const val LOG_TAG = "CJAdSdk.AdLoad.Splash"

/**
 * Shows a GroMore splash ad in the container; its close (skipped or timed out) ends the splash.
 */
internal class SplashAdRenderer(private val adContainer: ViewGroup) :
    AdRenderer<SplashAd, AdRenderCallback> {

    override fun render(ad: SplashAd, renderCallback: AdRenderCallback) {
        // This is chosen once per render: a cold launch reports as Splash and any other launch as
        // ReSplash, and every report in the listener uses it.
        val position =
            if (ad.isColdLaunch) ReportHelper.AdPositionType.Splash else ReportHelper.AdPositionType.ReSplash
        // The listener is set before showSplashView so that the show event of this render reaches
        // it.
        ad.csjSplashAd.setSplashAdListener(object : CSJSplashAd.SplashAdListener {
            override fun onSplashAdShow(csjSplashAd: CSJSplashAd?) {
                AdLog.d(LOG_TAG, "SplashAd onSplashAdShow, requestId ${ad.requestId}")
                // Reporting is skipped when no show ecpm is available.
                csjSplashAd?.mediationManager?.showEcpm?.let { ReportHelper.reportAdShowed(ad.requestId, it.sdkName, it.ecpm, position) }
                // The size is read at show time, when the container already holds the splash view.
                renderCallback.onAdShow(ad, adContainer.width, adContainer.height)
            }

            override fun onSplashAdClick(csjSplashAd: CSJSplashAd?) {
                renderCallback.onAdClicked(ad)
            }

            override fun onSplashAdClose(csjSplashAd: CSJSplashAd?, closeType: Int) {
                AdLog.d(LOG_TAG, "SplashAd onSplashAdClose, requestId ${ad.requestId}, closeType $closeType")
                // closeType is only logged, and every kind of close ends the ad in the same way.
                renderCallback.onAdClosed(ad)
            }
        })
        // Clearing first leaves the container holding only this ad's view.
        adContainer.removeAllViews()
        ad.csjSplashAd.showSplashView(adContainer)
    }
}
