/*
 * Loads a local reward ad behind two gates: a network check, then an AdLoopPlayCache permission
 * check. Only after both pass does it ask the ad repository for a random video, which it wraps in
 * LocalRewardAd. Each expected failure returns an AdLoadState.Error with its own code instead of
 * throwing.
 */
package com.caldario.android.ad.core.reward

import android.app.Activity
import com.caldario.android.ad.core.AdLoadState
import com.caldario.android.ad.core.AdLoader
import com.caldario.android.ad.core.AdLoaders
import com.caldario.android.ad.network.Result
import com.caldario.android.ad.repository.Repositories
import com.caldario.android.ad.repository.localcache.AdLoopPlayCache
import com.caldario.android.ad.utils.AdLog
import com.caldario.android.ad.utils.NetworkUtils

internal class LocalRewardAdLoader : AdLoader {

    override suspend fun load(activity: Activity): AdLoadState {
        // Fails with code -99 and a toast before any cache or repository work is done.
        if (!NetworkUtils.isNetworkConnected()) {
            AdLoaders.toast(activity, "当前网络状态不佳")
            return AdLoadState.Error(-99, "当前网络状态不佳")
        }

        // Code 200 marks a skip decided by AdLoopPlayCache, kept apart from the network (-99) and
        // repository (-5) errors.
        if (!AdLoopPlayCache.canLoadLocalReward()) {
            AdLog.d("CJAdSdk.AdLoad.Feed", "local reward video can not load this time. skip.")
            return AdLoadState.Error(200, "local reward ad can not load this time. skip.")
        }

        AdLog.d("CJAdSdk.AdLoad.Feed", "start to local random reward video.")

        // A repository error maps to code -5 with its message, and any other Result kind throws
        // IllegalStateException.
        return when (val result = Repositories.adRepository.loadRandomVideo()) {
            is Result.Success -> {
                AdLog.d("CJAdSdk.AdLoad.Feed", "local random reward video load success.")
                AdLoadState.Success(LocalRewardAd(result.data))
            }
            is Result.Error -> AdLoadState.Error(-5, result.error.errorMessage)
            else -> throw IllegalStateException("should not reached.")
        }
    }
}
