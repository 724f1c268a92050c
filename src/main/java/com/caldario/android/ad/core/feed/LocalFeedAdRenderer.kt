package com.caldario.android.ad.core.feed

import android.view.ViewGroup
import com.caldario.android.ad.core.AdRenderCallback
import com.caldario.android.ad.core.AdRenderer

/**
 * Puts the local feed ad's template view into the container; clicks are the template's own (it
 * jumps by itself).
 */
internal class LocalFeedAdRenderer(private val container: ViewGroup) :
    AdRenderer<LocalFeedAd, AdRenderCallback> {

    override fun render(ad: LocalFeedAd, renderCallback: AdRenderCallback) {
        container.removeAllViews()
        container.addView(ad.adView)
        // The container's current size; both are 0 if it has not been laid out yet.
        renderCallback.onAdShow(ad, container.width, container.height)
    }
}
