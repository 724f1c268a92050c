/*
 * Implements the ad repository against the app's ad server. Every call builds form fields from
 * commonParams, runs through request on the IO dispatcher and turns the server's envelope into a
 * Result. Reports that may come back without data pass Unit as onNullData, so a code 200 still
 * counts as Success, while loads of configs and ads need real data. reportSysInfo adds device
 * facts gathered by collectSysInfo to the common fields. The config loads are cold Flows that emit
 * one Result per collection, and the other calls are suspend functions.
 */
package com.caldario.android.ad.repository.impl

import com.caldario.android.ad.core.AdSdk
import com.caldario.android.ad.network.ApiResponse
import com.caldario.android.ad.network.Result
import com.caldario.android.ad.network.ResultError
import com.caldario.android.ad.network.RetrofitClient
import com.caldario.android.ad.repository.AdRepository
import com.caldario.android.ad.repository.ReportHelper.AdEventType
import com.caldario.android.ad.repository.ReportHelper.AdPositionType
import com.caldario.android.ad.repository.localcache.AdConfigCache
import com.caldario.android.ad.repository.localcache.AdLocalCache
import com.caldario.android.ad.repository.model.AdConfigBean
import com.caldario.android.ad.repository.model.AdLoopPlayBean
import com.caldario.android.ad.repository.model.BlackBean
import com.caldario.android.ad.repository.model.FeedBean
import com.caldario.android.ad.repository.model.InsertBean
import com.caldario.android.ad.repository.model.ReportBehaviorBean
import com.caldario.android.ad.repository.model.SplashBean
import com.caldario.android.ad.repository.model.VideoBean
import com.caldario.android.ad.repository.service.AdApiService
import com.caldario.android.ad.utils.AdLog
import com.caldario.android.sysinfo.BatteryStatusProvider
import com.caldario.android.sysinfo.CpuDataNativeProvider
import com.caldario.android.sysinfo.RamDataProvider
import com.caldario.android.sysinfo.SensorDataProvider
import com.caldario.android.sysinfo.StorageDataProvider
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

private const val LOG_TAG = "CJAdSdk.AdLoad.Repository"

/** How long reportSysInfo waits for a linear-acceleration sample; a device may have no such sensor. */
private const val SENSOR_TIMEOUT_MS = 1500L

internal class AdRepositoryImpl : AdRepository {

    /**
     * This is read through RetrofitClient on each access, where the client is built lazily on
     * first use, so creating this object sets up no network client.
     */
    private val service: AdApiService get() = RetrofitClient.adApiService

    /**
     * Fields every request carries. Values are never null: FieldMap rejects null entries.
     */
    private fun commonParams(): HashMap<String, String> {
        // The values come from AdSdk's config providers and the local caches at call time, so each
        // request carries the current oaid, user id and business id.
        val config = AdSdk.adConfig
        val appInfo = config.appInfoProvider
        return hashMapOf(
            "appName" to appInfo.getAppName(),
            "version" to appInfo.getVersion(),
            "appClient" to appInfo.getAppClient(),
            "projectId" to appInfo.getProjectId(),
            "channel" to config.channelInfoProvider.getChannel(),
            "realChannel" to config.channelInfoProvider.getRealChannel(),
            "oaid" to AdLocalCache.oaid,
            "userId" to config.userIdProvider.getUserId(),
            "businessId" to AdConfigCache.businessId,
            "registerTime" to AdLocalCache.registerTime.toString(),
            "deviceStartTime" to AdLocalCache.deviceStartTime.toString(),
        )
    }

    /**
     * Copies the common fields into an Any-valued map and adds the extra pairs, which overwrite
     * any common field of the same name; eventReport and getBlackId take this map type.
     */
    private fun anyParams(vararg extra: Pair<String, String>): HashMap<String, Any> =
        HashMap<String, Any>(commonParams()).apply { putAll(extra) }

    /**
     * Runs the call on IO and turns the envelope into a Result: code 200 with data is Success,
     * anything else (or an exception) is Error. [onNullData] stands in for a missing data field,
     * which reports may answer with.
     */
    private suspend fun <T : Any> request(onNullData: T? = null, call: suspend () -> ApiResponse<T>): Result<T> =
        withContext(Dispatchers.IO) {
            try {
                val response = call()
                // For example, a report answered with code 200 and null data becomes
                // Success(Unit), while a load answered the same way has onNullData null and
                // becomes Error(200, msg or "no data").
                val data = response.data ?: onNullData
                if (response.code == 200 && data != null) {
                    Result.Success(data)
                } else {
                    // A non-200 code is an Error even when data is present, and the server's code
                    // is passed on.
                    Result.Error(ResultError(response.code, response.msg ?: "no data"))
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that a cancelled caller stops; otherwise the general
                // catch below would turn it into an Error result.
                throw e
            } catch (e: Exception) {
                AdLog.e(LOG_TAG, e, "request failed")
                // Network and parse failures carry code -1, with the exception's class name when
                // it has no message.
                Result.Error(ResultError(-1, e.message ?: e.javaClass.name))
            }
        }

    /**
     * The three behavior reports share one endpoint and differ only in the behavior field.
     */
    private suspend fun behavior(type: String): Result<Any> =
        request(Unit) { service.reportBehavior(commonParams().apply { put("behavior", type) }) }

    /**
     * The oaid passed in replaces the cached one that commonParams put in.
     */
    override suspend fun launchApp(oaid: String): Result<ReportBehaviorBean> =
        request { service.launchApp(commonParams().apply { put("oaid", oaid) }) }

    override suspend fun reportActive(): Result<Any> = behavior("active")

    override suspend fun reportReactive(): Result<Any> = behavior("reActive")

    override suspend fun reportAccessCpm(): Result<Any> = behavior("accessCpm")

    override suspend fun reportCpm(platformId: String, cpm: Int, adPositionType: AdPositionType): Result<Any> =
        request(Unit) {
            service.reportCpm(commonParams().apply {
                put("platform", platformId)
                // The cpm goes as its decimal text and the position as the enum name, for example
                // Splash.
                put("cpm", cpm.toString())
                put("position", adPositionType.name)
            })
        }

    override suspend fun reportAdEvent(
        requestId: String?,
        eventType: AdEventType,
        platformId: String?,
        adPosition: AdPositionType,
        cpm: Int,
        errorCode: String?,
    ): Result<Any> = request(Unit) {
        val params = anyParams("eventType" to eventType.name, "position" to adPosition.name, "cpm" to cpm.toString())
        // A null value leaves its field out, while an empty string, such as ReportHelper's default
        // errorCode, is still sent.
        requestId?.let { params["requestId"] = it }
        platformId?.let { params["platform"] = it }
        errorCode?.let { params["errorCode"] = it }
        service.eventReport(params)
    }

    override suspend fun reportSysInfo(): Result<Any> = request(Unit) { service.reportSysInfo(collectSysInfo()) }

    /**
     * Battery, RAM, storage, one linear-acceleration sample and the CPU. Storage that is not
     * there, a sensor that does not answer in time and a CPU library that does not load leave
     * their fields out.
     */
    private suspend fun collectSysInfo(): Map<String, String> {
        val context = AdSdk.application
        val params = commonParams()
        BatteryStatusProvider.getBatteryStatus(context).let {
            params["batteryCharging"] = it.isCharging.toString()
            params["batteryChargingType"] = it.chargingType.toString()
            params["batteryLevel"] = it.levelPercentage.toString()
            params["batteryHealth"] = it.health.toString()
            params["batteryTech"] = it.tech
            params["batteryCapacity"] = it.capacity.toString()
            params["batteryVoltage"] = it.voltage.toString()
        }
        params["ramTotal"] = RamDataProvider.getTotalMemory(context).toString()
        params["ramAvailable"] = RamDataProvider.getAvailableMemory(context).toString()
        params["ramThreshold"] = RamDataProvider.getThreshold(context).toString()
        StorageDataProvider.getInternalStorageState()?.let {
            params["internalStorageTotal"] = it.total.toString()
            params["internalStorageAvailable"] = it.available.toString()
        }
        StorageDataProvider.getExternalStorageState()?.let {
            params["externalStorageTotal"] = it.total.toString()
            params["externalStorageAvailable"] = it.available.toString()
        }
        // The timeout bounds the wait when no sensor event comes.
        withTimeoutOrNull(SENSOR_TIMEOUT_MS) { SensorDataProvider.getLinearAccelerationValues(context) }?.let { (x, y, z) ->
            params["linearAccelerationX"] = x.toString()
            params["linearAccelerationY"] = y.toString()
            params["linearAccelerationZ"] = z.toString()
        }
        // CPU fields are added only when the native library loads. A null CPU name leaves out only
        // that field. Of each cache array, only the size at index 1 is sent, under a name such as
        // cpuL2Size, and an empty array adds nothing.
        if (CpuDataNativeProvider.load()) {
            CpuDataNativeProvider.getCpuName()?.let { params["cpuName"] = it }
            params["cpuCores"] = CpuDataNativeProvider.getNumberOfCores().toString()
            params["cpuNeon"] = CpuDataNativeProvider.hasArmNeon().toString()
            // Each array is [count, size in bytes, ways, line size]; empty when there is no such cache.
            listOf(
                "L1d" to CpuDataNativeProvider.getL1dCaches(),
                "L1i" to CpuDataNativeProvider.getL1iCaches(),
                "L2" to CpuDataNativeProvider.getL2Caches(),
                "L3" to CpuDataNativeProvider.getL3Caches(),
            ).forEach { (level, cache) -> cache.getOrNull(1)?.let { params["cpu${level}Size"] = it.toString() } }
        }
        return params
    }

    /**
     * Nothing is requested until the flow is collected, and each collection makes a new request.
     */
    override fun loadAdSwitchV4(): Flow<Result<AdConfigBean>> = flow {
        emit(request { service.getAdSwitchV4(commonParams()) })
    }

    /**
     * This differs from V4 only in sending the given oaid in place of the cached one.
     */
    override fun loadAdSwitchV5(oaid: String): Flow<Result<AdConfigBean>> = flow {
        emit(request { service.getAdSwitchV5(commonParams().apply { put("oaid", oaid) }) })
    }

    /**
     * getBlackId takes the Any-valued map, so its fields go through anyParams with no extras.
     */
    override suspend fun updateBlackId(): Result<BlackBean> = request { service.getBlackId(anyParams()) }

    override suspend fun loadAdLoopConfig(): Result<AdLoopPlayBean> =
        request { service.getAdLoopPlayConfig(commonParams()) }

    /**
     * The random loads let the server pick an ad, and an answer without data is an Error.
     */
    override suspend fun loadRandomSplash(): Result<SplashBean> = request { service.randomAdSplash(commonParams()) }

    override suspend fun loadRandomInsert(): Result<InsertBean> = request { service.randomAdInsert(commonParams()) }

    override suspend fun loadRandomFeed(): Result<FeedBean> = request { service.randomAdFeed(commonParams()) }

    override suspend fun loadRandomVideo(): Result<VideoBean> = request { service.randomAdVideo(commonParams()) }

    /**
     * Fetches one interstitial by its id, which is sent as the id field.
     */
    override suspend fun loadInsertAd(id: String): Result<InsertBean> =
        request { service.getAdInsert(commonParams().apply { put("id", id) }) }

    override suspend fun loadFeedAd(id: String): Result<FeedBean> =
        request { service.getAdFeed(commonParams().apply { put("id", id) }) }
}
