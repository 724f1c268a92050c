/*
 * Wraps a locally served video record as an Ad that has an empty request id, no view and nothing
 * to release.
 */
package com.caldario.android.ad.core.reward

import android.view.View
import com.caldario.android.ad.core.Ad
import com.caldario.android.ad.repository.model.VideoBean

internal class LocalRewardAd(val adBean: VideoBean) : Ad {

    override val requestId: String
        get() = ""

    override val adView: View?
        get() = null

    override fun destroy() {

    }
}
