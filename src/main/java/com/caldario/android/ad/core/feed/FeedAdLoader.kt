/*
 * Loads one feed ad through the ad SDK and turns its callback into a suspending AdLoadState. load
 * makes a fresh request id, builds a slot from the feed ad id in AdSdk.adConfig and the given
 * pixel width, then suspends until the SDK listener answers. An SDK error or an empty result
 * resumes with Error(-6, ...), and the first returned ad is wrapped in FeedAd. Logs and
 * ReportHelper events share the request id, so they can be matched to that ad.
 */
package com.caldario.android.ad.core.feed

import android.app.Activity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.caldario.android.ad.core.AdLoadState
import com.caldario.android.ad.core.AdLoader
import com.caldario.android.ad.core.AdSdk
import com.caldario.android.ad.repository.ReportHelper
import com.caldario.android.ad.utils.AdLog
import com.caldario.android.ad.utils.DisplayHelper
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class FeedAdLoader(private val expectedWidth: Int): AdLoader {

    override suspend fun load(activity: Activity): AdLoadState {
        val requestId = UUID.randomUUID().toString()
        AdLog.d("CJAdSdk.AdLoad.Feed", "FeedAd start to load , requestId $requestId")
        // suspendCoroutine cannot be cancelled, so the caller waits until the SDK calls a listener
        // method. Each listener path resumes the continuation once.
        return suspendCoroutine { cont ->
            TTAdSdk.getAdManager().createAdNative(activity).loadFeedAd(createFeedAdSlot(expectedWidth), object : TTAdNative.FeedAdListener {
                override fun onError(code: Int, message: String?) {
                    AdLog.e("CJAdSdk.AdLoad.Feed", "FeedAd load failed, requestId $requestId, code $code, message $message")
                    ReportHelper.reportAdEvent(requestId, ReportHelper.AdEventType.AdError, positionType = ReportHelper.AdPositionType.Feed, errorCode = code.toString())
                    // The SDK error code goes only to the report; the caller always receives -6.
                    cont.resume(AdLoadState.Error(-6, message))
                }

                override fun onFeedAdLoad(ads: List<TTFeedAd>?) {
                    // A null list and an empty list both give null here and take the error branch.
                    // Only the first ad is used.
                    val feedAd = ads?.firstOrNull()
                    when {
                        feedAd == null -> {
                            AdLog.e("CJAdSdk.AdLoad.Feed", "FeedAd loaded, no ad found, requestId $requestId")
                            cont.resume(AdLoadState.Error(-6, "ads is empty, no ad will display."))
                        }
                        else -> {
                            AdLog.d("CJAdSdk.AdLoad.Feed", "FeedAd load success, requestId $requestId")
                            // AdLoaded is reported only when mediation data and a best ecpm exist.
                            // Without them the ad is still returned, with no load report.
                            feedAd.mediationManager?.bestEcpm?.also { ecpm ->
                                ReportHelper.reportAdEvent(requestId, ReportHelper.AdEventType.AdLoaded, ecpm.sdkName ?: "", ReportHelper.AdPositionType.Feed, ReportHelper.toCpmInt(ecpm.ecpm))
                            }
                            cont.resume(AdLoadState.Success(FeedAd(feedAd, requestId)))
                        }
                    }
                }
            })

        }
    }

    companion object {
        private fun createFeedAdSlot(width: Int): AdSlot {
            return AdSlot.Builder().apply {
                setCodeId(AdSdk.adConfig.adParamsProvider.getFeedAdId())
                // The express size is given in dp, and the image size stays in pixels. Height is 0
                // for both.
                setExpressViewAcceptedSize(DisplayHelper.pxToDp(width).toFloat(), 0f)
                setImageAcceptedSize(width, 0)
                setAdCount(1)
                setMediationAdSlot(MediationAdSlot.Builder().apply {
                    setMuted(false)
                    setVolume(1f)
                    setBidNotify(true)
                }.build())
            }.build()
        }
    }
}
