/*
 * Shows a loaded reward video ad on the given activity and turns the ad SDK's interaction events
 * into RewardAdRenderCallback calls. render first checks that the mediation manager is ready; if
 * it is not, the user gets a toast and the callback gets onInvalid without anything being shown.
 * When the ad is ready, a listener is installed before showRewardVideoAd is called, so no event is
 * missed. On show, the listener reports the cpm, adds the optional float view and calls onAdShow.
 * On close, it removes that view and calls either onReward or onInvalid, depending on a flag set
 * by an earlier onRewardArrived.
 */
package com.caldario.android.ad.core.reward

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.caldario.android.ad.core.AdLoaders
import com.caldario.android.ad.core.AdRenderer
import com.caldario.android.ad.core.AdSdk
import com.caldario.android.ad.core.R
import com.caldario.android.ad.core.RewardAdRenderCallback
import com.caldario.android.ad.repository.ReportHelper
import com.caldario.android.ad.utils.AdLog

private const val LOG_TAG = "CJAdSdk.AdLoad.Reward"

internal class RewardAdRenderer(private val activity: Activity) :
    AdRenderer<RewardAd, RewardAdRenderCallback> {

    /**
     * Adds the float view from the SDK config onto the content FrameLayout of the current top
     * activity, which covers the ad. It does nothing if there is no top activity or no float view
     * is configured.
     */
    private fun attachCustomFloatView() {
        val topActivity = AdSdk.topActivity ?: return
        val rewardCustomFloatView = AdSdk.adConfig.rewardCustomFloatView ?: return
        val inflater = LayoutInflater.from(activity)
        val view = rewardCustomFloatView.onCreateView(inflater)
        rewardCustomFloatView.onViewCreated(view)
        // The fixed id lets removeCustomFloatView find this view again later without holding a
        // reference to it.
        view.id = R.id.id_reward_custom_float_view
        val root = topActivity.window.decorView.findViewById<FrameLayout>(android.R.id.content)
        root.addView(view)
    }

    private fun removeCustomFloatView() {
        val topActivity = AdSdk.topActivity ?: return
        val root = topActivity.window.decorView.findViewById<FrameLayout>(android.R.id.content)
        // Looks the view up in whatever activity is on top when the ad closes; if no view with
        // that id is found, it returns quietly.
        val floatView = root.findViewById<View>(R.id.id_reward_custom_float_view) ?: return
        root.removeView(floatView)
    }

    override fun render(ad: RewardAd, renderCallback: RewardAdRenderCallback) {
        val nativeAd = ad.nativeAd
        if (nativeAd.mediationManager.isReady) {
            // This flag is shared by the listener callbacks: onRewardArrived sets it, and
            // onAdClose reads it to choose between onReward and onInvalid(0).
            var rewardVerified = false
            nativeAd.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
                override fun onAdShow() {
                    AdLog.d(LOG_TAG, "RewardAd onAdShow")
                    // The show report is sent only when both the mediation manager and its
                    // showEcpm are present; otherwise nothing is reported, but the float view and
                    // onAdShow still go ahead.
                    nativeAd.mediationManager?.let { mediationManager ->
                        mediationManager.showEcpm?.let { ecpm ->
                            val cpm = ReportHelper.toCpmInt(ecpm.ecpm)
                            // The cpm report and the AdShowed event both use the same converted
                            // cpm value, and both use an empty name when sdkName is null.
                            ReportHelper.reportCpm(
                                dspName = ecpm.sdkName ?: "",
                                position = ReportHelper.AdPositionType.RewardVideo,
                                ecpm = cpm
                            )
                            ReportHelper.reportAdEvent(
                                requestId = ad.requestId,
                                adEventType = ReportHelper.AdEventType.AdShowed,
                                platform = ecpm.sdkName ?: "",
                                positionType = ReportHelper.AdPositionType.RewardVideo,
                                cpm = cpm
                            )
                        }
                    }
                    attachCustomFloatView()
                    // The zeros are passed to onAdShow as fixed values; this renderer has no
                    // measured numbers to report.
                    renderCallback.onAdShow(ad, 0, 0)
                }

                override fun onAdVideoBarClick() = Unit

                override fun onAdClose() {
                    AdLog.d(LOG_TAG, "RewardAd onAdClose ， rewardVerified $rewardVerified")
                    removeCustomFloatView()
                    // For example, if onRewardArrived fired while the video played, closing calls
                    // onReward; if the user closed before that, onInvalid(0) is called.
                    if (rewardVerified) {
                        renderCallback.onReward()
                    } else {
                        renderCallback.onInvalid(0)
                    }
                }

                override fun onVideoComplete() {
                    AdLog.d(LOG_TAG, "RewardAd onVideoComplete")
                }

                override fun onVideoError() {
                    AdLog.d(LOG_TAG, "RewardAd onVideoError")
                    AdLoaders.toast(activity, "广告加载失败，请重试~")
                    // A video error reports -2, which the callback can tell apart from -1 (not
                    // ready) and 0 (closed without a reward).
                    renderCallback.onInvalid(-2)
                }

                override fun onRewardVerify(
                    rewardVerify: Boolean,
                    rewardAmount: Int,
                    rewardName: String?,
                    errorCode: Int,
                    errorMsg: String?
                ) {

                }

                override fun onRewardArrived(
                    isRewardValid: Boolean,
                    rewardType: Int,
                    extraInfo: Bundle?
                ) {
                    AdLog.d(LOG_TAG, "RewardAd onRewardArrived $isRewardValid")
                    // Only marks that a reward arrived; the callback is told later, in onAdClose.
                    rewardVerified = true
                }

                override fun onSkippedVideo() {
                    AdLog.d(LOG_TAG, "RewardAd onSkippedVideo")
                }

            })

            // Called only after the listener is set, so every event from this showing reaches the
            // callback.
            nativeAd.showRewardVideoAd(activity)

        } else {
            AdLoaders.toast(activity, "广告加载失败，请重试~")
            AdLog.d(LOG_TAG, "RewardAd is not ready to show, skip.")
            // -1 means the ad was never shown because the mediation manager was not ready.
            renderCallback.onInvalid(-1)
        }
    }

}
