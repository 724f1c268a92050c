/*
 * Declares the ad operations that callers run through the shared repository. These cover reports
 * of launch, activity, CPM, ad events and system info. They also cover fetching switch
 * configuration, blacklist and loop-play settings, and loading random or id-specific splash,
 * insert, feed and video ads. Each result comes wrapped in Result. All but the two switch loaders
 * are suspend calls.
 */
package com.caldario.android.ad.repository

import com.caldario.android.ad.network.Result
import com.caldario.android.ad.repository.ReportHelper.AdEventType
import com.caldario.android.ad.repository.ReportHelper.AdPositionType
import com.caldario.android.ad.repository.model.AdConfigBean
import com.caldario.android.ad.repository.model.AdLoopPlayBean
import com.caldario.android.ad.repository.model.BlackBean
import com.caldario.android.ad.repository.model.FeedBean
import com.caldario.android.ad.repository.model.InsertBean
import com.caldario.android.ad.repository.model.ReportBehaviorBean
import com.caldario.android.ad.repository.model.SplashBean
import com.caldario.android.ad.repository.model.VideoBean
import kotlinx.coroutines.flow.Flow

internal interface AdRepository {

    suspend fun launchApp(oaid: String): Result<ReportBehaviorBean>

    suspend fun reportActive(): Result<Any>

    suspend fun reportReactive(): Result<Any>

    suspend fun reportAccessCpm(): Result<Any>

    suspend fun reportCpm(platformId: String, cpm: Int, adPositionType: AdPositionType): Result<Any>

    /**
     * requestId, platformId and errorCode are nullable, so an event can be reported without them.
     */
    suspend fun reportAdEvent(
        requestId: String?,
        eventType: AdEventType,
        platformId: String?,
        adPosition: AdPositionType,
        cpm: Int,
        errorCode: String?,
    ): Result<Any>

    suspend fun reportSysInfo(): Result<Any>

    /**
     * Returns a Flow rather than suspending, so nothing runs until it is collected, and it may
     * emit more than one Result.
     */
    fun loadAdSwitchV4(): Flow<Result<AdConfigBean>>

    /**
     * Same shape as loadAdSwitchV4, but takes the oaid, as launchApp does.
     */
    fun loadAdSwitchV5(oaid: String): Flow<Result<AdConfigBean>>

    suspend fun updateBlackId(): Result<BlackBean>

    suspend fun loadAdLoopConfig(): Result<AdLoopPlayBean>

    suspend fun loadRandomSplash(): Result<SplashBean>

    suspend fun loadRandomInsert(): Result<InsertBean>

    suspend fun loadRandomFeed(): Result<FeedBean>

    suspend fun loadRandomVideo(): Result<VideoBean>

    suspend fun loadInsertAd(id: String): Result<InsertBean>

    suspend fun loadFeedAd(id: String): Result<FeedBean>
}
