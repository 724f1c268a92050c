package com.caldario.android.ad.core.interstitial

import android.view.View
import com.caldario.android.ad.core.Ad
import com.caldario.android.ad.repository.model.InsertBean

/**
 * An interstitial from the app's own ad server; LocalInsertAdActivity shows it, so it has no view,
 * no request id and nothing to release.
 */
internal class LocalInsertAd(val adBean: InsertBean) : Ad {

    /**
     * Empty because no mediation request stands behind this ad.
     */
    override val requestId: String
        get() = ""

    override val adView: View?
        get() = null

    override fun destroy() = Unit
}
