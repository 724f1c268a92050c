/*
 * Holds ten integer settings parsed from JSON under the listed Gson keys, and save copies each of
 * them into the shared ReportBehaviorCache. Until save is called, parsed values stay only in this
 * object.
 */
package com.caldario.android.ad.repository.model

import com.caldario.android.ad.repository.localcache.ReportBehaviorCache
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor, which lets Gson
 * keep these defaults for keys that are missing: a payload without "activatePlan" yields 1, and
 * any other missing key yields 0.
 */
data class ReportBehaviorBean(
    @SerializedName("cpmComplete")
    var cpmComplete: Int = 0,
    @SerializedName("activatePlan")
    var activatePlan: Int = 1,
    @SerializedName("delayActivateCpm")
    var delayActivateCpm: Int = 0,
    @SerializedName("lowSplashCpmFilter")
    var lowSplashCpmFilter: Int = 0,
    @SerializedName("topAdCount")
    var topAdCount: Int = 0,
    @SerializedName("adValueCount")
    var adValueCount: Int = 0,
    @SerializedName("splashCpmValue")
    var splashCpmValue: Int = 0,
    @SerializedName("videoCpmValue")
    var videoCpmValue: Int = 0,
    @SerializedName("insertCpmValue")
    var insertCpmValue: Int = 0,
    @SerializedName("feedCpmValue")
    var feedCpmValue: Int = 0,
) {

    /**
     * Copies the fields one by one, so a property added to the class must also be copied here, or
     * its parsed value never reaches the cache.
     */
    fun save() {
        ReportBehaviorCache.cpmComplete = cpmComplete
        ReportBehaviorCache.activatePlan = activatePlan
        ReportBehaviorCache.delayActivateCpm = delayActivateCpm
        ReportBehaviorCache.lowSplashCpmFilter = lowSplashCpmFilter
        ReportBehaviorCache.topAdCount = topAdCount
        ReportBehaviorCache.adValueCount = adValueCount
        ReportBehaviorCache.splashCpmValue = splashCpmValue
        ReportBehaviorCache.videoCpmValue = videoCpmValue
        ReportBehaviorCache.insertCpmValue = insertCpmValue
        ReportBehaviorCache.feedCpmValue = feedCpmValue
    }
}
