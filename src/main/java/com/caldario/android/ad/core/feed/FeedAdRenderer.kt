/*
 * Sets an express render listener on the GroMore native ad, then starts rendering; every result
 * arrives through that listener. On success, the ad's view is moved into the container and the
 * show is reported. onAdShow then gets the rendered size truncated to Int, so a width of 320.7
 * becomes 320. A render failure passes on the SDK's code and message, with a null message sent as
 * empty.
 */
package com.caldario.android.ad.core.feed

import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener
import com.caldario.android.ad.core.AdRenderCallback
import com.caldario.android.ad.core.AdRenderer
import com.caldario.android.ad.repository.ReportHelper
import com.caldario.android.ad.utils.AdLog

private const val LOG_TAG = "CJAdSdk.AdLoad.Feed"

/**
 * Renders a GroMore express feed ad and puts its view into the container once rendered.
 */
internal class FeedAdRenderer(private val container: ViewGroup) :
    AdRenderer<FeedAd, AdRenderCallback> {

    override fun render(ad: FeedAd, renderCallback: AdRenderCallback) {
        val nativeAd = ad.nativeAd
        nativeAd.setExpressRenderListener(object : MediationExpressRenderListener {
            override fun onRenderSuccess(view: View?, width: Float, height: Float, isExpress: Boolean) {
                AdLog.d(LOG_TAG, "FeedAd render success, requestId ${ad.requestId}")
                val adView = nativeAd.adView
                if (adView == null) {
                    // -7 tells a missing view apart from the SDK's own render failure codes.
                    renderCallback.onAdShowFail(-7, "feed ad has no view.")
                    return
                }
                (adView.parent as? ViewGroup)?.removeView(adView)
                container.removeAllViews()
                container.addView(adView)
                // Reporting is skipped when no show ecpm is available.
                nativeAd.mediationManager?.showEcpm?.let { ReportHelper.reportAdShowed(ad.requestId, it.sdkName, it.ecpm, ReportHelper.AdPositionType.Feed) }
                renderCallback.onAdShow(ad, width.toInt(), height.toInt())
            }

            override fun onRenderFail(view: View?, msg: String?, code: Int) {
                AdLog.e(LOG_TAG, "FeedAd render failed, requestId ${ad.requestId}, code $code, message $msg")
                renderCallback.onAdShowFail(code, msg ?: "")
            }

            override fun onAdClick() {
                renderCallback.onAdClicked(ad)
            }

            // The SDK's own show event is ignored; onAdShow is sent from render success instead.
            override fun onAdShow() = Unit
        })
        nativeAd.render()
    }
}
