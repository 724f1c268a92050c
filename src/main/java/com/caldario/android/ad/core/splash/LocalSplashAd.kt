/*
 * Wraps a locally stored SplashBean as an Ad that has no view and nothing to release.
 */
package com.caldario.android.ad.core.splash

import android.view.View
import com.caldario.android.ad.core.Ad
import com.caldario.android.ad.repository.model.SplashBean

internal class LocalSplashAd(val adBean: SplashBean) : Ad {

    override val adView: View?
        get() = null

    override val requestId: String
        get() = ""

    override fun destroy() = Unit

}
