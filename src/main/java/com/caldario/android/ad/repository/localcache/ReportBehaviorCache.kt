/*
 * Keeps a set of integer settings in a cache named "reportBehavior" and exposes them as delegated
 * properties. canReportActive checks these settings against counters in AdLocalCache to decide
 * whether an activation report may go out. It reads the values on every call, so a new value
 * applies at the next check.
 */
package com.caldario.android.ad.repository.localcache

import com.caldario.android.ad.cache.CacheFactory
import com.caldario.android.ad.cache.intCache

internal object ReportBehaviorCache {

    /**
     * Lazy, so the cache is created once, on first property access.
     */
    private val cache by lazy { CacheFactory.createCache("reportBehavior") }

    var cpmComplete by intCache { cache }

    var activatePlan by intCache { cache }

    var delayActivateCpm by intCache { cache }

    var lowSplashCpmFilter by intCache { cache }

    var topAdCount by intCache { cache }

    var adValueCount by intCache { cache }

    var splashCpmValue by intCache { cache }

    var videoCpmValue by intCache { cache }

    var insertCpmValue by intCache { cache }

    var feedCpmValue by intCache { cache }

    // Plan 2 waits for a minimum total CPM; plan 4 requires the ad counts to be within bounds.
    fun canReportActive(): Boolean {
        // Once the report is marked as sent, every plan returns false.
        if (AdLocalCache.activeReported) return false
        // Example: with delayActivateCpm 50, a totalCpm of 30 blocks and a totalCpm of 50 passes.
        if (activatePlan == 2 && AdLocalCache.totalCpm < delayActivateCpm) return false
        if (activatePlan == 4) {
            if (AdLocalCache.currentTotalAdCount == 0) return false
            // Example: with topAdCount 5, a current count of 6 blocks.
            if (AdLocalCache.currentTotalAdCount > topAdCount) return false
            if (AdLocalCache.currentAdValueCount < adValueCount) return false
        }
        // Plans other than 2 and 4 only need the report to be unsent.
        return true
    }

    /**
     * Keys follow declaration order, joined by commas with none trailing.
     */
    fun dump() = StringBuilder()
        .apply {
            append("cpmComplete:").append(cpmComplete).append(",")
            append("activatePlan:").append(activatePlan).append(",")
            append("delayActivateCpm:").append(delayActivateCpm).append(",")
            append("lowSplashCpmFilter:").append(lowSplashCpmFilter).append(",")
            append("topAdCount:").append(topAdCount).append(",")
            append("adValueCount:").append(adValueCount).append(",")
            append("splashCpmValue:").append(splashCpmValue).append(",")
            append("videoCpmValue:").append(videoCpmValue).append(",")
            append("insertCpmValue:").append(insertCpmValue).append(",")
            append("feedCpmValue:").append(feedCpmValue)
        }
        .toString()
}
