package com.caldario.android.ad.core

import android.view.View

/**
 * One loaded ad of any kind; requestId ties its reports together.
 */
interface Ad {
    val requestId: String
    /**
     * Null for ads that show in their own screen, like InterstitialAd.
     */
    val adView: View?
    fun destroy()
}
