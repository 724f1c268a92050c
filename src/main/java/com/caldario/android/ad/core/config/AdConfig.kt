/*
 * Bundles what the ad SDK needs from the host app: providers for app, ad slot, user and channel
 * data, the splash view, an optional reward overlay, and fixed keys and flags. toString reads each
 * provider when it runs, so its output shows the providers' current values.
 */
package com.caldario.android.ad.core.config

import com.caldario.android.ad.core.splash.SplashAdView

data class AdConfig(
    val appInfoProvider: AppInfoProvider,
    val adParamsProvider: AdParamsProvider,
    val userIdProvider: UserIdProvider = UserIdProvider.Empty,
    val channelInfoProvider: ChannelInfoProvider,
    val splashAdView: SplashAdView,
    val rewardCustomFloatView: RewardCustomFloatView? = null,
    val accessPem: String,
    val umengAppKey: String,
    val marketLinkForceUseChannel: Boolean = false
) {
    /**
     * Calls every provider getter on each call, so a getter that throws makes toString throw. The
     * splash view, reward overlay, user id and reSplash limit are not printed.
     */
    override fun toString(): String {
        return StringBuilder().apply {
            append("appInfo ==> ")
            append(" appName: " + appInfoProvider.getAppName())
            append(", version : " + appInfoProvider.getVersion())
            append(", appClient: " + appInfoProvider.getAppClient())
            append(", projectId: " + appInfoProvider.getProjectId())
            append("\n")
            append("adParams ==> ")
            append("appId: " + adParamsProvider.getPangolinId())
            append(", splashAdId, " + adParamsProvider.getSplashAdId())
            append(", rewardAdId: " + adParamsProvider.getRewardAdId())
            append(", insertAdId: " + adParamsProvider.getInterstitialAdId())
            append(", feedAdId: " + adParamsProvider.getFeedAdId())
            append(", fullAdId: " + adParamsProvider.getFullAdId())
            append("{}")
            append("\n")
            append("channelInfo ==> ")
            append("channel: " + channelInfoProvider.getChannel())
            append(", realChannel: " + channelInfoProvider.getRealChannel())
            append("\n")
            append("accessPem ==> $accessPem")
            append("\n")
            append("marketLinkForceUseChannel ==> $marketLinkForceUseChannel")
            append("\n")
            append("umengAppKey ==> $umengAppKey")
        }.toString()
    }
}
