package com.example.flutter_gromore_new.ad

import com.caldario.android.ad.core.config.AdParamsProvider
import io.flutter.plugin.common.MethodCall

/**
 * GroMore app and slot ids and the hot-splash interval from initAd's arguments.
 */
class AdParamsProviderImpl(private val call: MethodCall) : AdParamsProvider {
    /**
     * Each getter reads the call when asked, so this provider keeps the initAd MethodCall alive.
     */
    override fun getPangolinId(): String = call.stringArgument("pangolinId")
    override fun getSplashAdId(): String = call.stringArgument("splashAdId")
    override fun getRewardAdId(): String = call.stringArgument("rewardAdId")
    override fun getInterstitialAdId(): String = call.stringArgument("interstitialAdId")
    override fun getFeedAdId(): String = call.stringArgument("feedAdId")
    override fun getFullAdId(): String = call.stringArgument("fullAdId")

    /**
     * "reSplashTimeLimit" as a number or a numeric string (a fraction is cut off); missing or not
     * numeric is 0.
     */
    override fun getReSplashTimeLimit(): Long {
        // Dart may send an int, a double or a string. Both 2.9 and " 2.9 " give 2, "abc" gives 0,
        // and negative values pass through unchanged.
        return when (val value = call.argument<Any>("reSplashTimeLimit")) {
            is Number -> value.toLong()
            is String -> value.trim().toDoubleOrNull()?.toLong() ?: 0L
            else -> 0L
        }
    }
}
