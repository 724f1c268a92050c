/*
 * Holds a loaded TTRewardVideoAd with its request id, and destroy releases the mediation manager
 * when one exists.
 */
package com.caldario.android.ad.core.reward

import android.view.View
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.caldario.android.ad.core.Ad

class RewardAd(val nativeAd: TTRewardVideoAd, private val reqId: String) : Ad {
    override val requestId: String
        get() = reqId

    override fun destroy() {
        nativeAd.mediationManager?.destroy()
    }

    override val adView: View?
        get() = null
}
