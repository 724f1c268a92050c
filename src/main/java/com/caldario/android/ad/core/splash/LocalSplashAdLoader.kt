/*
 * Loads one random local splash from the ad repository and wraps it in a LocalSplashAd, but only
 * when AdLoopPlayCache allows it. If the cache says no, it returns Error 200 without touching the
 * repository. A repository error becomes Error -5 with the repository's message, and any other
 * result variant throws.
 */
package com.caldario.android.ad.core.splash

import android.app.Activity
import com.caldario.android.ad.core.AdLoadState
import com.caldario.android.ad.core.AdLoader
import com.caldario.android.ad.network.Result
import com.caldario.android.ad.repository.Repositories
import com.caldario.android.ad.repository.localcache.AdLoopPlayCache
import com.caldario.android.ad.utils.AdLog

private const val LOG_TAG = "CJAdSdk.AdLoad.Feed"

internal class LocalSplashAdLoader : AdLoader {

    override suspend fun load(activity: Activity): AdLoadState {
        // This check comes first, so a blocked turn costs no repository call.
        if (!AdLoopPlayCache.canLoadLocalSplash()) {
            AdLog.d(LOG_TAG, "local splash ad can not load this time. skip.")
            return AdLoadState.Error(200, "local splash ad can not load this time. skip.")
        }
        AdLog.d(LOG_TAG, "start to local random splash ad.")
        return when (val result = Repositories.adRepository.loadRandomSplash()) {
            is Result.Success -> {
                AdLog.d(LOG_TAG, "local random splash ad load success.")
                AdLoadState.Success(LocalSplashAd(result.data))
            }

            is Result.Error -> {
                AdLog.d(
                    LOG_TAG,
                    "local random random splash ad load failed, code ${result.error.errorCode}, message ${result.error.errorMessage}"
                )
                // The repository's error code is only logged; the caller always receives -5.
                AdLoadState.Error(-5, result.error.errorMessage)
            }

            else -> throw IllegalStateException("should not reached.")
        }
    }
}
