package com.caldario.android.ad.repository

import com.caldario.android.ad.network.Result
import com.caldario.android.ad.repository.localcache.AdLocalCache
import com.caldario.android.ad.repository.localcache.ReportBehaviorCache
import com.caldario.android.ad.utils.AdLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Fire-and-forget reports to the ad server; callers may be on the main thread, the requests run
 * on IO and a failure is only logged.
 */
object ReportHelper {

    private const val LOG_TAG = "CJAdSdk.AdLoad.Report"

    enum class AdEventType { AdLoaded, AdShowed, AdClicked, AdClosed, AdError }

    enum class AdPositionType { Splash, ReSplash, RewardVideo, Interstitial, Feed }

    /**
     * With SupervisorJob, one failed report does not cancel the others in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Cpm reports run one at a time, so the counters and the once-only reports never race.
     */
    private val cpmMutex = Mutex()

    /**
     * The mediation's ecpm text, e.g. "1200.50", cut to an Int (1200); null or unparsable gives 0.
     */
    fun toCpmInt(ecpm: String?): Int = ecpm?.trim()?.toDoubleOrNull()?.toInt() ?: 0

    /**
     * A null requestId is left out of the request. Platform and error code default to empty, and
     * cpm to 0.
     */
    fun reportAdEvent(
        requestId: String?,
        adEventType: AdEventType,
        platform: String = "",
        positionType: AdPositionType,
        cpm: Int = 0,
        errorCode: String = "",
    ) {
        scope.launch {
            val result = Repositories.adRepository.reportAdEvent(requestId, adEventType, platform, positionType, cpm, errorCode)
            log("ad event $adEventType $positionType", result)
        }
    }

    /**
     * A shown ad's reports, from its mediation's show ecpm: the cpm (reportCpm) and the AdShowed
     * event; an absent sdk name is reported as an empty string.
     */
    fun reportAdShowed(requestId: String, sdkName: String?, ecpm: String?, position: AdPositionType) {
        // Both reports carry the same truncated cpm.
        val cpm = toCpmInt(ecpm)
        reportCpm(sdkName ?: "", position, cpm)
        reportAdEvent(requestId, AdEventType.AdShowed, sdkName ?: "", position, cpm)
    }

    /**
     * Counts a shown ad (valued when its cpm reaches the position's *CpmValue), reports the cpm,
     * then whichever of the active, access-cpm and re-active reports is due.
     */
    fun reportCpm(dspName: String, position: AdPositionType, ecpm: Int) {
        scope.launch {
            cpmMutex.withLock {
                // The counters are updated before the cpm request, so an ad is counted even when
                // its report fails.
                AdLocalCache.totalCpm += ecpm
                AdLocalCache.currentTotalAdCount += 1
                if (ecpm >= valueThreshold(position)) {
                    AdLocalCache.currentAdValueCount += 1
                }
                val repository = Repositories.adRepository
                log("cpm $dspName $position $ecpm", repository.reportCpm(dspName, ecpm, position))

                if (ReportBehaviorCache.canReportActive()) {
                    val result = repository.reportActive()
                    log("active", result)
                    if (result is Result.Success) AdLocalCache.activeReported = true
                }
                // Marked done only on Success, so after a failure it is tried again with the next
                // shown ad. totalCpm accumulates: shows of 400 and 700 reach a cpmComplete of 1000
                // on the second.
                if (!AdLocalCache.accessCpmReported && AdLocalCache.totalCpm >= ReportBehaviorCache.cpmComplete) {
                    val result = repository.reportAccessCpm()
                    log("access cpm", result)
                    if (result is Result.Success) AdLocalCache.accessCpmReported = true
                }
                if (!AdLocalCache.reActiveReported && isLaterDayThanRegister()) {
                    val result = repository.reportReactive()
                    log("re-active", result)
                    if (result is Result.Success) {
                        AdLocalCache.reActiveReported = true
                        AdLocalCache.reActiveReportTime = System.currentTimeMillis()
                    }
                }
            }
        }
    }

    /**
     * Splash and ReSplash share one threshold.
     */
    private fun valueThreshold(position: AdPositionType): Int = when (position) {
        AdPositionType.Splash, AdPositionType.ReSplash -> ReportBehaviorCache.splashCpmValue
        AdPositionType.RewardVideo -> ReportBehaviorCache.videoCpmValue
        AdPositionType.Interstitial -> ReportBehaviorCache.insertCpmValue
        AdPositionType.Feed -> ReportBehaviorCache.feedCpmValue
    }

    /**
     * True from the calendar day (local time) after the registration day on.
     */
    private fun isLaterDayThanRegister(): Boolean {
        val registerTime = AdLocalCache.registerTime
        // With no register time recorded (0 or below), the result is always false.
        if (registerTime <= 0L) return false
        // A new formatter is made per call because SimpleDateFormat is not thread-safe and this
        // runs on IO threads. yyyyMMdd has a fixed width, so comparing the strings compares the
        // days. Registering at 23:59 and reporting at 00:01 counts as a later day.
        val day = SimpleDateFormat("yyyyMMdd", Locale.US)
        return day.format(Date()) > day.format(Date(registerTime))
    }

    private fun log(what: String, result: Result<Any>) {
        if (result is Result.Error) {
            AdLog.e(LOG_TAG, "report $what failed: ${result.error.errorCode} ${result.error.errorMessage}")
        } else {
            AdLog.d(LOG_TAG, "report $what done")
        }
    }
}
