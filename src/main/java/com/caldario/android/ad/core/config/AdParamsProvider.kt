/*
 * Ad SDK ids and the warm-start interval supplied by the host; FeedAdLoader reads getFeedAdId on
 * every load, and AdConfig.toString prints each id.
 */
package com.caldario.android.ad.core.config

/**
 * 此处内容由接入方提供，[getPangolinId] 为穿山甲的应用ID，[getSplashAdId] [getRewardAdId] [getInterstitialAdId] [getFeedAdId] [getFullAdId] 为穿山甲的广告位ID.
 */
interface AdParamsProvider {
    fun getPangolinId(): String
    fun getSplashAdId(): String
    fun getRewardAdId(): String
    fun getInterstitialAdId(): String
    fun getFeedAdId(): String
    fun getFullAdId(): String

    /**
     * 热启动的广告间隔时间
     */
    fun getReSplashTimeLimit(): Long
}
