/*
 * Loads a GroMore full-screen video for the interstitial slot and suspends until the SDK's
 * listener answers. Each load gets a fresh UUID request id, used in the logs, in the error or
 * loaded report, and in the returned InterstitialAd. onError reports an AdError event and resumes
 * with code -6. The cached callback with an ad reports AdLoaded when a best eCPM exists, then
 * resumes with Success. The slot reads the interstitial id from AdSdk.adConfig, so AdSdk.init must
 * have run first.
 */
package com.caldario.android.ad.core.interstitial

import android.app.Activity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.caldario.android.ad.core.AdLoadState
import com.caldario.android.ad.core.AdLoader
import com.caldario.android.ad.core.AdSdk
import com.caldario.android.ad.repository.ReportHelper
import com.caldario.android.ad.utils.AdLog
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

private const val LOG_TAG = "CJAdSdk.AdLoad.Interstitial"

internal class InterstitialAdLoader : AdLoader {

    /**
     * Resumes once, from onError or the cached callback with the ad, so the caller gets an ad
     * that is ready to play.
     */
    override suspend fun load(activity: Activity): AdLoadState {
        // suspendCoroutine can't be cancelled, so the caller waits for the listener even when its
        // scope is cancelled meanwhile.
        return suspendCoroutine { continuation ->
            val reqId = UUID.randomUUID().toString()
            AdLog.d(LOG_TAG, "start to load interstitial ad, requestId $reqId.")
            TTAdSdk.getAdManager().createAdNative(activity).loadFullScreenVideoAd(
                createAdSlot(),
                object : TTAdNative.FullScreenVideoAdListener {
                    override fun onError(code: Int, message: String?) {
                        AdLog.e(LOG_TAG, "interstitial ad load failed, requestId $reqId, code $code, message $message.")
                        ReportHelper.reportAdEvent(
                            requestId = reqId,
                            adEventType = ReportHelper.AdEventType.AdError,
                            positionType = ReportHelper.AdPositionType.Interstitial,
                            errorCode = code.toString()
                        )
                        // The SDK's code goes only into the report; the caller always sees -6 with
                        // the message.
                        continuation.resume(AdLoadState.Error(-6, message))
                    }

                    // The ad isn't returned yet: the load callback only logs, and the result waits
                    // for the cached callback.
                    override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {
                        AdLog.d(LOG_TAG, "interstitial ad load success, requestId $reqId.")
                    }

                    // The overload without an ad is ignored; only the one that carries the ad
                    // resumes.
                    override fun onFullScreenVideoCached() = Unit

                    override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd?) {
                        if (ad == null) {
                            AdLog.e(LOG_TAG, "interstitial ad cached, requestId $reqId, but ad is null.")
                            // A null ad is answered with the same -6 as a load error, so the
                            // caller handles both alike.
                            continuation.resume(AdLoadState.Error(-6, "interstitial ad is null."))
                            return
                        }
                        AdLog.d(LOG_TAG, "interstitial ad cached, requestId $reqId.")
                        // Reported only when mediation gives a best eCPM, like the other loaders.
                        ad.mediationManager?.bestEcpm?.let { ecpm ->
                            ReportHelper.reportAdEvent(
                                requestId = reqId,
                                adEventType = ReportHelper.AdEventType.AdLoaded,
                                platform = ecpm.sdkName ?: "",
                                positionType = ReportHelper.AdPositionType.Interstitial,
                                cpm = ReportHelper.toCpmInt(ecpm.ecpm)
                            )
                        }
                        continuation.resume(AdLoadState.Success(InterstitialAd(ad, reqId)))
                    }
                })
        }
    }

    companion object {
        /**
         * A new slot is built for every load, so a change to the configured id applies on the next
         * load.
         */
        private fun createAdSlot(): AdSlot = AdSlot.Builder()
            .setCodeId(AdSdk.adConfig.adParamsProvider.getInterstitialAdId())
            .setOrientation(1)
            .setMediationAdSlot(
                MediationAdSlot.Builder()
                    .setMuted(false)
                    .setVolume(1.0f)
                    .setBidNotify(true)
                    .build()
            )
            .build()
    }
}
