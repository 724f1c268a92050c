/*
 * A singleton relay that passes each reward callback on to whichever renderCallback is currently
 * set. Events are silently dropped while that callback is null.
 */
package com.caldario.android.ad.core.reward

import com.caldario.android.ad.core.Ad
import com.caldario.android.ad.core.RewardAdRenderCallback

internal object LocalRewardRenderCallbackDelegate : RewardAdRenderCallback {

    /**
     * A single slot shared across the process, which is overwritten on every local reward render.
     */
    var renderCallback: RewardAdRenderCallback? = null

    override fun onAdShow(ad: Ad, w: Int, h: Int) {
        // The width and height received here are passed on as zeros.
        renderCallback?.onAdShow(ad, 0, 0)
    }

    override fun onAdShowFail(code: Int, message: String) {
        renderCallback?.onAdShowFail(code, message)
    }

    override fun onAdClicked(ad: Ad) {
        renderCallback?.onAdClicked(ad)
    }

    override fun onInvalid(code: Int) {
        renderCallback?.onInvalid(code)
    }

    override fun onAdClosed(ad: Ad) {
        renderCallback?.onAdClosed(ad)
    }

    override fun onReward() {
        renderCallback?.onReward()
    }
}
