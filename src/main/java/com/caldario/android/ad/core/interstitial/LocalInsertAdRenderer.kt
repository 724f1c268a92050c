package com.caldario.android.ad.core.interstitial

import android.app.Activity
import com.caldario.android.ad.activity.LocalInsertAdActivity
import com.caldario.android.ad.core.AdRenderCallback
import com.caldario.android.ad.core.AdRenderer

internal class LocalInsertAdRenderer(private val activity: Activity) :
    AdRenderer<LocalInsertAd, AdRenderCallback> {

    /**
     * The activity takes the ad and its callback through its companion, so a later render
     * replaces them; the activity calls onAdClosed when it finishes.
     */
    override fun render(ad: LocalInsertAd, renderCallback: AdRenderCallback) {
        LocalInsertAdActivity.cacheAd = ad
        LocalInsertAdActivity.cacheAdRenderCallback = renderCallback
        // Both companion fields are set before launch, so the started activity finds this ad and
        // callback.
        LocalInsertAdActivity.launch(activity, ad.adBean)
    }
}
