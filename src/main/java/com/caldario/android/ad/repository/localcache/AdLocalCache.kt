/*
 * Stores ad-related flags, counters and timestamps in a lazily created local cache through
 * delegated properties, and exposes the privacy-consent flag as a StateFlow. init() fills in a
 * missing register time and re-derives the device boot time, and canShowSplashAd compares elapsed
 * wall time against a configured limit.
 */
package com.caldario.android.ad.repository.localcache

import android.os.SystemClock
import com.caldario.android.ad.cache.CacheFactory
import com.caldario.android.ad.cache.boolCache
import com.caldario.android.ad.cache.intCache
import com.caldario.android.ad.cache.longCache
import com.caldario.android.ad.cache.observableBoolCache
import com.caldario.android.ad.cache.stringCache
import com.caldario.android.ad.core.AdSdk
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object AdLocalCache {

    internal val cache by lazy { CacheFactory.localCache }

    var registerTime by longCache { cache }

    var oaid by stringCache { cache }

    var totalCpm by intCache { cache }
    var activeReported by boolCache { cache }

    var reActiveReported by boolCache { cache }
    var reActiveReportTime by longCache { cache }

    var accessCpmReported by boolCache { cache }

    /**
     * The lambda given to observableBoolCache forwards its Boolean to updatePrivacyValue, which
     * updates privacyAgreeFlow.
     */
    var isPrivacyAgree by observableBoolCache(false, {
        updatePrivacyValue(it)
    }) { cache }

    internal var sysInfoReported by boolCache { cache }

    /**
     * Seeded from the cached value when the object is first initialised.
     */
    private val _privacyAgreeFlow = MutableStateFlow(isPrivacyAgree)
    val privacyAgreeFlow: StateFlow<Boolean> = _privacyAgreeFlow.asStateFlow()

    internal fun updatePrivacyValue(newValue:Boolean){
        _privacyAgreeFlow.value = newValue
    }

    var currentTotalAdCount by intCache { cache }

    var currentAdValueCount by intCache { cache }

    var splashAdShowTime by longCache { cache }

    /**是否可以展示开屏，距离上次开屏展示超过配置的间隔时，展示新的开屏
     *
     */
    fun canShowSplashAd(): Boolean {
        // If splashAdShowTime is 0, the difference equals the current epoch time, so the check
        // passes unless the configured limit exceeds it.
        return (System.currentTimeMillis() - splashAdShowTime) >= AdSdk.adConfig.adParamsProvider.getReSplashTimeLimit()
    }

    var deviceStartTime by longCache { cache }

    /**
     * 注册时间未记录时，以当前时间兜底
     */
    private fun ensureRegisterTime() {
        // Zero or negative counts as unset; an existing value is never overwritten.
        if (registerTime <= 0L) {
            registerTime = System.currentTimeMillis()
        }
    }

    /**
     * 保证设备启动时间是正确的
     * 若计算出的启动时间与已记录的相差超过5000ms，则重新记录
     */
    private fun ensureDeviceStartTime() {
        // Boot wall time is now minus uptime, e.g. 1,000,000 ms minus 400,000,000,000 ns (400,000
        // ms) gives 600,000.
        val startTime = System.currentTimeMillis() - SystemClock.elapsedRealtimeNanos() / 1000000
        // The 5000 ms tolerance absorbs small jitter between the two clock reads, so the stored
        // value is rewritten only on a real change such as a reboot or clock adjustment.
        if (kotlin.math.abs(startTime - deviceStartTime) > 5000) {
            deviceStartTime = startTime
        }
    }

    fun init() {
        ensureRegisterTime()
        ensureDeviceStartTime()
    }

    var vipDialogShowed by boolCache { cache }
}
