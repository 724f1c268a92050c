/*
 * Loads a reward video through TTAdSdk and turns the listener callbacks into a single suspended
 * AdLoadState. Each load gets a fresh UUID request id, used in logs, event reports and the
 * resulting RewardAd. A load error or a null cached ad resumes with Error(-6). A cached ad reports
 * its best eCPM when the mediation manager supplies one, then resumes with Success.
 */
package com.caldario.android.ad.core.reward

import android.app.Activity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.caldario.android.ad.core.AdLoadState
import com.caldario.android.ad.core.AdLoader
import com.caldario.android.ad.core.AdLoaders
import com.caldario.android.ad.core.AdSdk
import com.caldario.android.ad.repository.ReportHelper
import com.caldario.android.ad.utils.AdLog
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class RewardAdLoader : AdLoader {

    /**
     * Builds a new slot for every load, using the reward ad id from the configured params
     * provider. The slot sets orientation 1, keeps audio unmuted at full volume and turns bid
     * notification on.
     */
    companion object {
        /** 激励广告*/
        private fun getAdSlotRewardVideo(): AdSlot = AdSlot.Builder()
            .setCodeId(AdSdk.adConfig.adParamsProvider.getRewardAdId())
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

    override suspend fun load(activity: Activity): AdLoadState {
        // The coroutine stays suspended until onError or onRewardVideoCached(ad) resumes it, and
        // each of those paths resumes only once.
        return suspendCoroutine { continuation ->
            val reqId = UUID.randomUUID().toString()
            AdLog.d("CJAdSdk.AdLoad.Reward", "start to load reward ad, requestId $reqId.")
            AdLoaders.toast(activity, "加载中，请稍后~")
            TTAdSdk.getAdManager().createAdNative(activity).loadRewardVideoAd(
                getAdSlotRewardVideo(),
                object : TTAdNative.RewardVideoAdListener {

                    override fun onError(code: Int, message: String) {
                        AdLog.e(
                            "CJAdSdk.AdLoad.Reward",
                            "reward ad load failed, requestId $reqId , code $code, message $message."
                        )
                        AdLoaders.toast(activity, "广告加载失败，请重试~")
                        // The SDK error code is reported as a string, while the returned state
                        // carries -6 and the SDK message.
                        ReportHelper.reportAdEvent(
                            reqId,
                            ReportHelper.AdEventType.AdError,
                            positionType = ReportHelper.AdPositionType.RewardVideo,
                            errorCode = code.toString()
                        )
                        continuation.resume(AdLoadState.Error(-6, message))
                    }

                    // The no-argument overload is ignored, because only the overload that receives
                    // the ad ends the load.
                    override fun onRewardVideoCached() {
                        // do nothing
                    }

                    // The result is delivered only once the video is cached, so the load finishes
                    // here rather than in onRewardVideoAdLoad.
                    override fun onRewardVideoCached(ad: TTRewardVideoAd?) {
                        if (ad == null) {
                            AdLoaders.toast(activity, "广告加载失败，请重试~")
                            AdLog.e(
                                "CJAdSdk.AdLoad.Reward",
                                "reward video cached, requestId $reqId , but ad is null."
                            )
                            continuation.resume(
                                AdLoadState.Error(
                                    -6, "reward ad is null."
                                )
                            )
                            return
                        }

                        AdLog.d("CJAdSdk.AdLoad.Reward", "reward video cached, requestId $reqId.")
                        // A loaded event is reported only when a best eCPM exists. A missing SDK
                        // name becomes an empty string, and the eCPM value is converted through
                        // ReportHelper.toCpmInt.
                        ad.mediationManager?.bestEcpm?.let { ecpm ->
                            ReportHelper.reportAdEvent(
                                reqId,
                                ReportHelper.AdEventType.AdLoaded,
                                ecpm.sdkName ?: "",
                                ReportHelper.AdPositionType.RewardVideo,
                                ReportHelper.toCpmInt(ecpm.ecpm)
                            )
                        }
                        continuation.resume(AdLoadState.Success(RewardAd(ad, reqId)))
                    }

                    // This callback only logs, because resuming here as well would resume the
                    // continuation twice and throw IllegalStateException.
                    override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
                        AdLog.d("CJAdSdk.AdLoad.Reward", "reward ad load success, requestId $reqId.")
                    }
                })
        }
    }
}
