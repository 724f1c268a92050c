/*
 * Loads one splash ad through the CSJ SDK and turns its callbacks into one suspended result. load
 * waits for the container via post, sizes an AdSlot from the container (falling back to screen
 * size), and starts the SDK load. The coroutine resumes with Error on load failure or a blacklist
 * hit, or with Success wrapping a SplashAd once rendering succeeds. Each request gets a random id
 * used in its logs and reported events, and isColdLaunch picks Splash or ReSplash as the reported
 * position.
 */
package com.caldario.android.ad.core.splash

import android.app.Activity
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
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

/**
 * isColdLaunch sets the reported position type and is passed into the resulting SplashAd;
 * adContainer is only read for its size here.
 */
internal class SplashAdLoader(
    val isColdLaunch: Boolean,  //true 冷启动，false 热启动
    private val adContainer: ViewGroup,
) : AdLoader {

    /**
     * 加载开屏广告逻辑
     */
    override suspend fun load(activity: Activity): AdLoadState {
        // suspendCoroutine allows one resume per call, and the caller stays suspended until one of
        // the callbacks below calls resume.
        return suspendCoroutine { continuation ->
            val adRequestId = UUID.randomUUID().toString()
            AdLog.d("CJAdSdk.AdLoad.Splash", "SplashAd start to load requestId $adRequestId")
            val adNative = TTAdSdk.getAdManager().createAdNative(activity)
            // post queues the sizing to run later on the UI thread, so a container not yet laid
            // out may have a size by then; a width or height still 0 falls back to screen values
            // below.
            adContainer.post {
                var adContainerWidth = adContainer.width
                var adContainerHeight = adContainer.height

                // Example: an unmeasured container on a 1080 px wide screen gives adContainerWidth
                // 1080.
                if (adContainerWidth == 0) {
                    adContainerWidth = DisplayHelper.getScreenWidth(activity)
                }
                if (adContainerHeight == 0) {
                    // Example: a screen height of 2340 plus a status bar of 80 gives 2420 px.
                    adContainerHeight = DisplayHelper.getScreenHeight(activity) + DisplayHelper.getStatusBarHeight(activity)
                }
                val adSlot = createAdSlot(adContainerWidth, adContainerHeight)
                // The trailing 3500 is the SDK's load timeout argument, in milliseconds.
                adNative.loadSplashAd(
                    adSlot,
                    object : TTAdNative.CSJSplashAdListener {
                        // Load success only logs; the result waits for onSplashRenderSuccess.
                        override fun onSplashLoadSuccess(csjSplashAd: CSJSplashAd) {
                            AdLog.d("CJAdSdk.AdLoad.Splash", "SplashAd load success, requestId $adRequestId")
                        }

                        override fun onSplashLoadFail(error: CSJAdError) {
                            AdLog.e(
                                "CJAdSdk.AdLoad.Splash",
                                "SplashAd load failed , requestId $adRequestId, code ${error.code}, message, ${error.msg}"
                            )
                            // The SDK error code is reported as a string, with position Splash for
                            // a cold launch and ReSplash otherwise.
                            ReportHelper.reportAdEvent(
                                requestId = adRequestId,
                                adEventType = ReportHelper.AdEventType.AdError,
                                positionType = if (isColdLaunch) ReportHelper.AdPositionType.Splash else ReportHelper.AdPositionType.ReSplash,
                                errorCode = error.code.toString()
                            )
                            // -6 is also the code of the blacklist case below, so callers can tell
                            // the two apart only by msg.
                            continuation.resume(
                                value = AdLoadState.Error(
                                    -6,
                                    error.msg
                                )
                            )
                        }

                        override fun onSplashRenderSuccess(csjSplashAd: CSJSplashAd) {
                            // The blacklist is checked only after rendering, so a blacklisted user
                            // still goes through a full load and render, gets Error, and no event
                            // is reported in this branch.
                            if (AdSdk.isBlack) {
                                AdLog.e(
                                    "CJAdSdk.AdLoad.Splash",
                                    "SplashAd in black list , requestId $adRequestId"
                                )
                                continuation.resume(
                                    value = AdLoadState.Error(
                                        code = -6,
                                        msg = "黑名单命中"
                                    )
                                )
                            } else {
                                // 开屏渲染成功就认为 ad 加载成功
                                AdLog.d("CJAdSdk.AdLoad.Splash", "SplashAd load success.")
                                // AdLoaded is reported only when mediationManager and bestEcpm are
                                // both non-null; a missing sdkName is sent as an empty string.
                                csjSplashAd.mediationManager?.bestEcpm?.let { bestEcpm ->
                                    ReportHelper.reportAdEvent(
                                        requestId = adRequestId,
                                        adEventType = ReportHelper.AdEventType.AdLoaded,
                                        platform = bestEcpm.sdkName ?: "",
                                        positionType = if (isColdLaunch) ReportHelper.AdPositionType.Splash else ReportHelper.AdPositionType.ReSplash,
                                        cpm = ReportHelper.toCpmInt(bestEcpm.ecpm)
                                    )
                                }
                                // The SplashAd carries the same request id and launch type as the
                                // events reported for this load.
                                continuation.resume(AdLoadState.Success(
                                    SplashAd(csjSplashAd, adRequestId, isColdLaunch)
                                ))
                            }
                        }

                        override fun onSplashRenderFail(
                            csjSplashAd: CSJSplashAd,
                            error: CSJAdError
                        ) {
                            // 这里不回调 continuation
                            AdLog.e(
                                "CJAdSdk.AdLoad",
                                "SplashAd render failed , requestId $adRequestId, code ${error.code}, message, ${error.msg}"
                            )
                        }
                    },
                    3500
                )
            }
        }
    }


    companion object {
        /**
         * Express view size is given in dp and image size in raw pixels; e.g. 1080 px at density
         * 3.0 becomes 360 dp.
         */
        private fun createAdSlot(adContainerWidth: Int, adContainerHeight: Int): AdSlot {
            val expectWidth: Int = DisplayHelper.pxToDp(adContainerWidth)
            val expectHeight: Int = DisplayHelper.pxToDp(adContainerHeight)
            return AdSlot.Builder()
                .setCodeId(AdSdk.adConfig.adParamsProvider.getSplashAdId())
                .setExpressViewAcceptedSize(expectWidth.toFloat(), expectHeight.toFloat())
                .setImageAcceptedSize(adContainerWidth, adContainerHeight)
                .setMediationAdSlot(
                    MediationAdSlot.Builder()
                        .apply {
                            // Mediation options: shake button on, preload off, sound unmuted at
                            // full volume, bid notification on.
                            setSplashShakeButton(true)
                            setSplashPreLoad(false)
                            setMuted(false)
                            setVolume(1.0f)
                            setBidNotify(true)
                        }
                        .build()
                )
                .build()
        }
    }

}
