/*
 * Loads one random feed ad from the app's own server, when the loop play cache allows it, and
 * returns it as a LocalFeedAd with a ready view. A refusal gives code 200 and a repository error
 * gives -5 with its message. On success, the bean's layout is inflated and the bean is bound to
 * the template before wrapping. The caller's check for Success decides whether the GroMore feed
 * runs.
 */
package com.caldario.android.ad.core.feed

import android.app.Activity
import android.view.LayoutInflater
import com.caldario.android.ad.core.AdLoadState
import com.caldario.android.ad.core.AdLoader
import com.caldario.android.ad.core.template.LocalInsertAdTemplate
import com.caldario.android.ad.network.Result
import com.caldario.android.ad.repository.Repositories
import com.caldario.android.ad.repository.localcache.AdLoopPlayCache
import com.caldario.android.ad.utils.AdLog

private const val LOG_TAG = "CJAdSdk.AdLoad.Feed"

internal class LocalFeedAdLoader : AdLoader {

    /**
     * Gated by the loop play cache; when it refuses, code 200 reports a skip, not a failure. A
     * loaded ad comes with its template view inflated and bound, so load must resume on the main
     * thread.
     */
    override suspend fun load(activity: Activity): AdLoadState {
        if (!AdLoopPlayCache.canLoadLocalFeed()) {
            AdLog.d(LOG_TAG, "local feed ad can not load this time. skip.")
            return AdLoadState.Error(200, "local feed ad can not load this time. skip.")
        }
        AdLog.d(LOG_TAG, "start to load local random feed ad.")
        // Any Result other than Success or Error throws IllegalStateException instead of returning
        // a state.
        return when (val result = Repositories.adRepository.loadRandomFeed()) {
            is Result.Success -> {
                AdLog.d(LOG_TAG, "local random feed ad load success.")
                val bean = result.data
                val template = LocalInsertAdTemplate()
                // The layout resource comes from the bean, so each ad picks its own template
                // layout.
                val view = template.createView(LayoutInflater.from(activity), bean.getLayoutRes())
                template.bindTemplate(activity, bean)
                AdLoadState.Success(LocalFeedAd(bean, view))
            }

            is Result.Error -> {
                AdLog.d(
                    LOG_TAG,
                    "local random feed ad load failed, code ${result.error.errorCode}, message ${result.error.errorMessage}"
                )
                AdLoadState.Error(-5, result.error.errorMessage)
            }

            else -> throw IllegalStateException("should not reached.")
        }
    }
}
