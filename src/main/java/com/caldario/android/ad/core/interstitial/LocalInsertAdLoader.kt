/*
 * Loads a random interstitial from the app's own ad server and wraps it as a LocalInsertAd, but
 * only when AdLoopPlayCache allows a local insert this time. The repository's Result maps onto
 * AdLoadState: Success becomes Success, and Error becomes Error with code -5 and the server's
 * message. A skipped load gives Error with code 200.
 */
package com.caldario.android.ad.core.interstitial

import android.app.Activity
import com.caldario.android.ad.core.AdLoadState
import com.caldario.android.ad.core.AdLoader
import com.caldario.android.ad.network.Result
import com.caldario.android.ad.repository.Repositories
import com.caldario.android.ad.repository.localcache.AdLoopPlayCache
import com.caldario.android.ad.utils.AdLog

private const val LOG_TAG = "CJAdSdk.AdLoad.Interstitial"

internal class LocalInsertAdLoader : AdLoader {

    override suspend fun load(activity: Activity): AdLoadState {
        if (!AdLoopPlayCache.canLoadLocalInsert()) {
            AdLog.d(LOG_TAG, "local insert ad can not load this time. skip.")
            return AdLoadState.Error(200, "local insert ad can not load this time. skip.")
        }
        AdLog.d(LOG_TAG, "start to load local random insert ad.")
        // The repository never returns Loading, so the else branch only guards against it and
        // throws.
        return when (val result = Repositories.adRepository.loadRandomInsert()) {
            is Result.Success -> {
                AdLog.d(LOG_TAG, "local random insert ad load success.")
                AdLoadState.Success(LocalInsertAd(result.data))
            }

            is Result.Error -> {
                AdLog.d(
                    LOG_TAG,
                    "local random insert ad load failed, code ${result.error.errorCode}, message ${result.error.errorMessage}"
                )
                // The server's own error code is only logged, and callers always see -5.
                AdLoadState.Error(-5, result.error.errorMessage)
            }

            else -> throw IllegalStateException("should not reached.")
        }
    }
}
